/*
 * Fresh counters and flags for one video. Here is_like is a boolean, unlike the 0/1 int in
 * VideoListBean, so copying it across needs a conversion.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 单个视频的最新状态（video/v1/videoInfo），is_like 为布尔值
 */
public class VideoInfoBean {
    private boolean is_like;
    private int like;
    private int comments_num;
    private int forwarding_num;
    private int is_focus;

    public boolean getIs_like() {
        return is_like;
    }

    public int getLike() {
        return like;
    }

    public int getComments_num() {
        return comments_num;
    }

    public int getForwarding_num() {
        return forwarding_num;
    }

    public int getIs_focus() {
        return is_focus;
    }
}
