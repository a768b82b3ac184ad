package com.ixnotix.baobeimallmerchant.callbackUtil;

/**
 * Gets a WeChat result code; the message holds a login code or a payment status text.
 */
public interface WeChatCallBack {

    /**
     * errCode  结果码
     * message  登录的：code ，支付的支付结果
     */
    void onResult(int errCode, String message);

}
