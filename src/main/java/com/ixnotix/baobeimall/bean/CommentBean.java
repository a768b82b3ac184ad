/*
 * Top-level comment parsed from the comment list. It inherits every reply field and adds son,
 * whose list holds its replies. It also has a local open flag, which only its setter writes.
 */
package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 一级评论：字段同回复，另有 son.list 为它的回复；open 只在本地使用
 */
public class CommentBean extends CommentLevel2Bean {
    private SonBean son;
    private boolean open;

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
