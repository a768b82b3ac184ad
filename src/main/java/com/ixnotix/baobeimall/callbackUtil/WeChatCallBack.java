/*
 * Receives the code and message that WeChat operations report back.
 */
package com.ixnotix.baobeimall.callbackUtil;

/**
 * 微信支付、登录、分享回调
 */
public interface WeChatCallBack {

    void onResult(int errorCode, String errorMessage);
}
