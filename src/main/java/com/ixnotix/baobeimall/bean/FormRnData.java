/*
 * Parameters passed from React Native when a video page opens. VideoHomePageActivity.start reads
 * only the token and member id. VideoDetailPageAct.start also reads video_member_id, index and
 * source_type, and both copy what they read into SPUtils.
 */
package com.ixnotix.baobeimall.bean;

/**
 * RN 打开视频页时传来的参数
 */
public class FormRnData {
    private String access_token;
    private String member_id;
    private String video_member_id;
    /**
     * Position in the source list of the video to show first; it is stored under the key "index".
     */
    private int index;
    private String source_type;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getVideo_member_id() {
        return video_member_id;
    }

    public void setVideo_member_id(String video_member_id) {
        this.video_member_id = video_member_id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }
}
