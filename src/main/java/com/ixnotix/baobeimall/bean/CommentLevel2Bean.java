/*
 * Reply parsed from the comment list, where the field names are the JSON keys. Only likes and
 * is_like have setters, so a like toggle can update the item in place without reloading the list.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 二级评论（回复）：is_like 为 0 / 1
 */
public class CommentLevel2Bean {
    private int video_comments_id;
    private String nickname;
    private String headimg;
    private String comments;
    private String create_time;
    private int likes;
    private int is_like;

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
}
