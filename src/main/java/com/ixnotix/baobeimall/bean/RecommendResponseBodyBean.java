package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 推荐视频流返回，data 为视频数组
 */
public class RecommendResponseBodyBean {
    private int code;
    private String message;
    private ArrayList<VideoListBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<VideoListBean> getData() {
        return data;
    }
}
