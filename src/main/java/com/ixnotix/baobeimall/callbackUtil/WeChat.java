/*
 * Wraps one WeChat open-SDK client for payment and login, with results reported through a single
 * shared callback. getInstance creates the client once and registers the app id. pay and login
 * each store their callback statically and send a request, and onResp later forwards a code and
 * message to whichever callback was stored last. Incomplete payment data is rejected locally with
 * code -1 before anything is sent.
 */
package com.ixnotix.baobeimall.callbackUtil;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChat {

    private static WeChatCallBack weChatCallBack;
    private static WeChat mWeChat;
    private IWXAPI mWXApi;

    /**
     * The singleton outlives any activity, so only the application context is handed to the SDK.
     */
    private WeChat(Activity activity, String appId) {
        mWXApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        mWXApi.registerApp(appId);
    }

    /**
     * Only the first call's activity and appId are used; later calls return the same instance even
     * with another appId.
     */
    public static WeChat getInstance(Activity activity, String appId) {
        if (mWeChat == null) {
            synchronized (WeChat.class) {
                mWeChat = new WeChat(activity, appId);
            }
        }
        return mWeChat;
    }

    public IWXAPI getWXApi(){
        return mWXApi;
    }

    /**
     * 微信支付接口调用
     */
    public void  pay(Activity activity, WeChatPayInfo payInfo, WeChatCallBack callBack) {
        //初始化weChatCallBack
        weChatCallBack = callBack;
        // A failed check reports -1 through the newly stored callback and sends no request.
        if (!isInfoComplete(payInfo)) {
            weChatCallBack.onResult(-1, "参数为空");
            return;
        }
        PayReq req = new PayReq();
        req.appId = payInfo.getAppId();
        req.partnerId = payInfo.getPartnerId();
        req.prepayId = payInfo.getPrepayId();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNonceStr();
        req.timeStamp = payInfo.getTimeStamp();
        req.sign = payInfo.getSign();
        mWXApi.sendReq(req);
    }

    /**
     * 分享接口调用
     */
    public void share(Activity activity, WeChatCallBack callBack) {
        weChatCallBack = callBack;
    }

    /**
     * 微信登录接口调用
     */
    public void login(Activity activity, WeChatCallBack callBack) {
        weChatCallBack = callBack;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mWXApi.sendReq(req);
    }

    /**
     * Does nothing when no callback has been stored yet.
     */
    public void onResp(int errorCode, String resp) {
        if (weChatCallBack != null) {
            weChatCallBack.onResult(errorCode, resp);
        }
    }

    /**
     * Returns true only when every field is non-empty.
     */
    private boolean isInfoComplete(WeChatPayInfo payInfo) {
        return !TextUtils.isEmpty(payInfo.getAppId())
                && !TextUtils.isEmpty(payInfo.getPartnerId())
                && !TextUtils.isEmpty(payInfo.getNonceStr())
                && !TextUtils.isEmpty(payInfo.getPackageValue())
                && !TextUtils.isEmpty(payInfo.getPrepayId())
                && !TextUtils.isEmpty(payInfo.getSign())
                && !TextUtils.isEmpty(payInfo.getTimeStamp());
    }
}
