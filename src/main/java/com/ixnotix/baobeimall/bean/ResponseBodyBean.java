package com.ixnotix.baobeimall.bean;

/**
 * 分页视频列表返回，data 为 {list, count}
 */
public class ResponseBodyBean extends HttpResponse<ListDataBean> {
}
