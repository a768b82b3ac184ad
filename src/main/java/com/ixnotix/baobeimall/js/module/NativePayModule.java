/*
 * Exposes payment entry points to JavaScript as NativePayModule. payAli hands the order string and
 * callback to AliPay.payAli, and payWechat copies the order fields from the JavaScript map into a
 * WeChatPayInfo for the WeChat helper, reporting back only its state code. payWXMiniProgram and
 * payAliMiniProgram open a WeChat or Alipay mini program and never invoke their callbacks.
 * payAliGetOpenId runs an Alipay authorization on its own thread and sends a user id picked from
 * the result string.
 */
package com.ixnotix.baobeimall.js.module;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.AuthTask;
import com.ixnotix.baobeimall.callbackUtil.AliPay;
import com.ixnotix.baobeimall.callbackUtil.WeChat;
import com.ixnotix.baobeimall.callbackUtil.WeChatCallBack;
import com.ixnotix.baobeimall.callbackUtil.WeChatPayInfo;
import com.ixnotix.baobeimall.utils.MateDataUtil;
import com.ixnotix.baobeimall.utils.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NativePayModule extends ReactContextBaseJavaModule {
    /**
     * Shared by payWechat and payWXMiniProgram; each call replaces it, so an earlier payment loses
     * its callback if another call arrives before the result.
     */
    private Callback mCallback;

    public NativePayModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void payAli(String orderInfo, Callback callback) {
        // How and when the callback is invoked is left entirely to AliPay.payAli.
        AliPay.payAli(orderInfo, getCurrentActivity(), callback);
    }

    @ReactMethod
    public void payWechat(ReadableMap data, Callback callback) {
        mCallback = callback;
        WeChatPayInfo weChatPayInfo = new WeChatPayInfo();
        // Keys are the lowercase names of the JavaScript map, and its "package" entry fills
        // packageValue.
        weChatPayInfo.setAppId(data.getString("appid"));
        weChatPayInfo.setNonceStr(data.getString("noncestr"));
        weChatPayInfo.setPackageValue(data.getString("package"));
        weChatPayInfo.setPartnerId(data.getString("partnerid"));
        weChatPayInfo.setPrepayId(data.getString("prepayid"));
        weChatPayInfo.setSign(data.getString("sign"));
        // timestamp must be a number in the JavaScript map because getInt is used, and it is then
        // turned into text, e.g. 12345 becomes "12345".
        weChatPayInfo.setTimeStamp(String.valueOf(data.getInt("timestamp")));
        WeChat.getInstance(getCurrentActivity(), MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID")).pay(getCurrentActivity(), weChatPayInfo, new WeChatCallBack() {
            @Override
            public void onResult(int state, String message) {
                Log.e("PayBack", String.valueOf(state));
                if (mCallback != null) {
                    // Only the integer state goes to JavaScript; the message argument is dropped.
                    mCallback.invoke(state);
                }
            }
        });
    }

    /**
     * 调起微信小程序
     */
    @ReactMethod
    public void payWXMiniProgram(ReadableMap reactData, Callback callback) {
        // Stored for the shared field but never invoked by this method.
        mCallback = callback;
        String path = reactData.getString("path");
        String appId = MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID");
        // A new API object is created from the WX_APPID meta-data on each call.
        IWXAPI api = WXAPIFactory.createWXAPI(getReactApplicationContext(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_WX_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path; // 拉起小程序页面的可带参路径
        // getInt requires miniprogramType to be a number in the JavaScript map.
        req.miniprogramType =  reactData.getInt("miniprogramType"); // 可选打开 开发版，体验版和正式版
        api.sendReq(req);

    }

    /**
     * 调起支付宝小程序
     */
    @ReactMethod
    public void payAliMiniProgram(ReadableMap reactData, Callback callback) {
        String path = reactData.getString("path");
        String page = reactData.getString("page");
        String encordPath = null;
        try {
            // Only path is URL-encoded, e.g. "a=1&b=2" becomes "a%3D1%26b%3D2"; page goes in as
            // given, followed by a literal '?' and the encoded path.
            encordPath = URLEncoder.encode(path,"UTF-8");
            String uri  = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page="+page+'?'+encordPath;
            Log.e("payAliMiniProgram",uri);
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getReactApplicationContext().getCurrentActivity().startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this catch block is not reached in practice.
            e.printStackTrace();
        }

    }


    @ReactMethod
    public void payAliGetOpenId(String appInfo, Callback callback) {
        Log.e("appInfo", appInfo);
        // authV2 blocks until the user finishes, so the authorization runs on a thread of its own.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(getCurrentActivity());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(appInfo, true);
                String resultInfo = result.get("resultStatus");
                // Status "9000" hands JavaScript the user id; any other status (cancelled, failed)
                // hands it null, so the caller is not left waiting.
                if (resultInfo.equals("9000")) {
                    Log.e("yyq",result.get("result"));
                    String res = result.get("result");
                    // The result is split on '&' into key=value pairs and the seventh pair is
                    // used: if resArry[6] is "user_id=123", splitting on '=' gives "123", which is
                    // sent to JavaScript.
                    String [] resArry = res.split("&");
                    String [] user_idStr =  resArry[6].split("=");
                    Log.e("user_id", user_idStr[1]);
                    callback.invoke(user_idStr[1]);
                }else {
                    Log.e("yyq",result.toString());
                    // The cast passes one null argument to the varargs invoke instead of a null
                    // array.
                    callback.invoke((Object) null);
                }

            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    @NonNull
    @Override
    public String getName() {
        return "NativePayModule";
    }

}
