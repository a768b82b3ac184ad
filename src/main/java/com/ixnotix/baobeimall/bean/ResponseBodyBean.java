package com.ixnotix.baobeimall.bean;

/**
 * 分页视频列表返回，data 为 {list, count}
 */
public class ResponseBodyBean {
    private int code;
    private String message;
    private ListDataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ListDataBean getData() {
        return data;
    }
}
