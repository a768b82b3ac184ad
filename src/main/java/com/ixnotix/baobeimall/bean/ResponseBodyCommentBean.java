/*
 * Comment list answer. DataBean holds the current page's comments and the total count, and that
 * count can exceed the size of the page's list.
 */
package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 评论列表返回，data 为 {list, count}
 */
public class ResponseBodyCommentBean extends HttpResponse<ResponseBodyCommentBean.DataBean> {
    /**
     * 评论分页：list 为当前页评论，count 为评论总数
     */
    public static class DataBean {
        private ArrayList<CommentBean> list;
        private int count;

        public ArrayList<CommentBean> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }
    }
}
