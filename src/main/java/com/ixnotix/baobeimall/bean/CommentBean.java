package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 一级评论：is_like 为 0 / 1，son.list 为它的回复；open 只在本地使用
 */
public class CommentBean {
    private int video_comments_id;
    private String nickname;
    private String headimg;
    private String comments;
    private String create_time;
    private int likes;
    private int is_like;
    private SonBean son;
    private boolean open;

    public int getVideo_comments_id() {
        return video_comments_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getComments() {
        return comments;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public SonBean getSon() {
        return son;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * 评论的回复列表
     */
    public static class SonBean {
        private ArrayList<CommentLevel2Bean> list;

        public ArrayList<CommentLevel2Bean> getList() {
            return list;
        }
    }
}
