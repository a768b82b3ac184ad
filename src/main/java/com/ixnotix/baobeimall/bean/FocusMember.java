/*
 * Member entry from the recommend-member list, where the field names are the JSON keys. Only
 * is_focus has a setter, so the follow state can be updated locally after an action.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 成员：is_focus 为 1 表示已关注
 */
public class FocusMember {
    private int member_id;
    private String nickname;
    private String headimg;
    private int is_focus;

    public int getMember_id() {
        return member_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getIs_focus() {
        return is_focus;
    }

    public void setIs_focus(int is_focus) {
        this.is_focus = is_focus;
    }
}
