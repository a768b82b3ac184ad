/*
 * One video in a feed or list, parsed from JSON. It holds the poster, the play and cover
 * addresses, the counters and flags, the review status and the attached goods. The counters and
 * the like and focus flags have setters, so a screen can update the item in place after an action
 * without reloading; the other fields are read-only.
 */
package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 列表中的视频：is_like、is_focus 为 0 / 1，status 1 审核中、2 已发布、3 未通过
 */
public class VideoListBean {
    private int video_id;
    /**
     * Id of the poster; member_info holds the poster's display name and avatar.
     */
    private int member_id;
    private Member_info member_info;
    private String video_url;
    private String video_cover;
    private String contents;
    /**
     * Kept as the server's text and not parsed into a time.
     */
    private String addtime;
    /**
     * like is the like count, and is_like says whether the current user has liked the video.
     */
    private int like;
    private int is_like;
    private int comments_num;
    private int forwarding_num;
    private int is_focus;
    private int status;
    /**
     * Null when the JSON has no goods_arr, because Gson leaves missing fields unset.
     */
    private ArrayList<Goods_arr> goods_arr;

    public int getVideo_id() {
        return video_id;
    }

    public int getMember_id() {
        return member_id;
    }

    public Member_info getMember_info() {
        return member_info;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public String getContents() {
        return contents;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getComments_num() {
        return comments_num;
    }

    public void setComments_num(int comments_num) {
        this.comments_num = comments_num;
    }

    public int getForwarding_num() {
        return forwarding_num;
    }

    public void setForwarding_num(int forwarding_num) {
        this.forwarding_num = forwarding_num;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Goods_arr> getGoods_arr() {
        return goods_arr;
    }

    /**
     * 发布者
     */
    public static class Member_info {
        private String nickname;
        private String headimg;

        public String getNickname() {
            return nickname;
        }

        public String getHeadimg() {
            return headimg;
        }
    }
}
