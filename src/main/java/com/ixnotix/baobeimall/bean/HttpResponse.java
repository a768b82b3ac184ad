/*
 * Envelope that every API answer shares. Subclasses fix T so that Gson can resolve the type of
 * data.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 接口通用返回：{code, message, data}，data 的类型由 T 决定
 */
public class HttpResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
