package com.ixnotix.baobeimall.bean;

/**
 * 关注 / 取消关注的返回
 */
public class ResponeseFocusMemberAction {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
