/*
 * A page of videos inside ResponseBodyBean's data. Only list is parsed; any other keys are
 * ignored.
 */
package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 分页视频列表：list 为当前页的视频
 */
public class ListDataBean {
    private ArrayList<VideoListBean> list;

    public ArrayList<VideoListBean> getList() {
        return list;
    }
}
