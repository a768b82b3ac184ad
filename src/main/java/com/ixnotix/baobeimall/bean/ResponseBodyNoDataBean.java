package com.ixnotix.baobeimall.bean;

/**
 * 只读 code 与 message 的返回（如发表评论）
 */
public class ResponseBodyNoDataBean extends HttpResponse<Object> {
}
