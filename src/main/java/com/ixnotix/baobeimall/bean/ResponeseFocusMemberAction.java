package com.ixnotix.baobeimall.bean;

/**
 * 关注 / 取消关注的返回：只有 code 和 message
 */
public class ResponeseFocusMemberAction extends ResponseBodyNoDataBean {
}
