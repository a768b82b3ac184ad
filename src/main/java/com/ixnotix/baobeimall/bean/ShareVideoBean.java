/*
 * Share data returned for a video: link, title, description, image and a QR code value. All of
 * them are strings kept exactly as sent, with nothing built or checked here.
 */
package com.ixnotix.baobeimall.bean;

/**
 * 分享信息（video/v1/shareVideo）
 */
public class ShareVideoBean {
    private String share_url;
    private String share_title;
    private String share_desc;
    private String share_img;
    private String qr_code;

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getQr_code() {
        return qr_code;
    }
}
