package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 推荐成员返回，data 为成员数组
 */
public class ResponeseRecommendMemberListBean {
    private int code;
    private String message;
    private ArrayList<FocusMember> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FocusMember> getData() {
        return data;
    }
}
