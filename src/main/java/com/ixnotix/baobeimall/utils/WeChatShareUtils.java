/*
 * Sends a web page link to WeChat through the WeChat OpenSDK. The constructor reads the app id
 * from the WX_APPID metadata through MateDataUtil, creates the API object on the application
 * context and registers the app id. WechatShareUrl builds a webpage message from the url, title
 * and content entries. It attaches a 120×120 thumbnail from Glide when one loads, then sends the
 * request to the given scene.
 */
package com.ixnotix.baobeimall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Shares a web link to WeChat.
 */
public class WeChatShareUtils {

    private final Context mContext;
    private final IWXAPI mWXApi;

    public WeChatShareUtils(Context context) {
        mContext = context.getApplicationContext();
        String appId = MateDataUtil.getMetaData(mContext, "WX_APPID");
        mWXApi = WXAPIFactory.createWXAPI(mContext, appId, true);
        mWXApi.registerApp(appId);
    }

    /**
     * 分享网页链接
     *
     * @param params url、title、content、pic（缩略图地址）
     * @param scene  0 微信好友，1 朋友圈
     */
    public void WechatShareUrl(Map<String, String> params, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.get("url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = params.get("title");
        msg.description = params.get("content");
        try {
            // 缩略图需在子线程同步加载，失败时不带缩略图分享
            Bitmap thumb = Glide.with(mContext).asBitmap().load(params.get("pic")).submit(120, 120).get();
            msg.setThumbImage(thumb);
        } catch (Exception e) {
            Log.w("WeChatShareUtils", "thumb not loaded: " + e);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction field comes back in WeChat's response; the timestamp makes it differ
        // from one share to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene; // WXSceneSession = 0, WXSceneTimeline = 1
        mWXApi.sendReq(req);
    }
}
