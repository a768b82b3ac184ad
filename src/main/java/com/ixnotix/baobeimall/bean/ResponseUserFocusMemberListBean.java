/*
 * Answer for the followed-members list, of which only the total count is parsed; any list inside
 * data is ignored.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 我关注的成员列表返回，只用到总数 count
 */
public class ResponseUserFocusMemberListBean extends HttpResponse<ResponseUserFocusMemberListBean.DataBean> {
    /**
     * 关注列表分页：count 为关注总数
     */
    public static class DataBean {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
