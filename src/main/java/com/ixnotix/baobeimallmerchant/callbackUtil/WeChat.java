/*
 * Wraps one IWXAPI for starting WeChat payment and login requests and for routing their results
 * back to the caller. getInstance builds the instance on first use and registers the given app id;
 * later calls return it and ignore their arguments. pay, share and login store the caller's
 * WeChatCallBack in a static field, and pay and login then send a request. The result arrives
 * later through onResp, which forwards it to the most recently stored callback, so a newer request
 * replaces the callback of any request still waiting.
 */
package com.ixnotix.baobeimallmerchant.callbackUtil;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnotix.baobeimall.callbackUtil.WeChatPayInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class  WeChat {

    private static WeChat mWeChat;
    private IWXAPI mWXApi;

    private WeChat(Activity activity, String appId) {
        // Uses the application context, so the kept instance does not hold on to the activity that
        // created it.
        mWXApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        mWXApi.registerApp(appId);
    }

    public static WeChat getInstance(Activity activity, String appId) {
        if (mWeChat == null) {
            synchronized (WeChat.class) {
                mWeChat = new WeChat(activity, appId);
            }
        }
        return mWeChat;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    private static WeChatCallBack weChatCallBack;

    /**
     * 调起微信支付的方法
     */
    public void pay(Activity activity, WeChatPayInfo info, WeChatCallBack weChatCallBack) {
        WeChat.weChatCallBack = weChatCallBack;
        // The callback is stored before this check, so incomplete info reports -1 with a message
        // right away and no request is sent.
        if (!isInfoComplete(info)) {
            weChatCallBack.onResult(-1,"参数为空");
            return;
        }


        PayReq request = new PayReq();
        // Each field is copied from info; isInfoComplete has already confirmed that all seven are
        // non-empty.
        request.appId = info.getAppId();
        request.partnerId = info.getPartnerId();
        request.prepayId = info.getPrepayId();
        request.packageValue = info.getPackageValue();
        request.nonceStr = info.getNonceStr();
        request.timeStamp = info.getTimeStamp();
        request.sign = info.getSign();
        mWXApi.sendReq(request);
    }

    /**
     * 微信分享的方法
     */
    public void share(Activity activity, WeChatCallBack weChatCallBack) {
        WeChat.weChatCallBack = weChatCallBack;
        //todo  分享的具体业务自己实现

    }

    /**
     * 微信登录方法
     */
    public void login(Activity activity, WeChatCallBack weChatCallBack) {
        WeChat.weChatCallBack = weChatCallBack;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq returns no result itself; the outcome reaches the stored callback only later,
        // through onResp.
        mWXApi.sendReq(req);

    }

    /**
     * 判空：所有支付参数均不为空时返回 true
     */
    private boolean isInfoComplete(WeChatPayInfo info) {
        // Example: an info whose sign is "" or null returns false, because TextUtils.isEmpty
        // treats both as empty.
        if (TextUtils.isEmpty(info.getAppId())
                || TextUtils.isEmpty(info.getPartnerId())
                || TextUtils.isEmpty(info.getNonceStr())
                || TextUtils.isEmpty(info.getPackageValue())
                || TextUtils.isEmpty(info.getPrepayId())
                || TextUtils.isEmpty(info.getSign())
                || TextUtils.isEmpty(info.getTimeStamp())) {
            return false;
        }
        return true;
    }


    /**
     * 微信交互的回调
     */
    public void onResp(int errCode, String message) {
        // Does nothing when no pay, share or login call has stored a callback yet.
        if (weChatCallBack != null) {
            weChatCallBack.onResult(errCode, message);
        }
    }
}
