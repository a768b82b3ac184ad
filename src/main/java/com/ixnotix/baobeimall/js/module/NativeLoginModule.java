/*
 * Bridges WeChat and Alipay sign-in to JavaScript under the name NativeWXLogin. wxLogin checks
 * that WeChat is present, stores the JavaScript callback in mCallback and passes it the message
 * the WeChat helper reports, while aliLogin runs Alipay's AuthTask on a new thread and returns its
 * result string. getAccessToken and getWeiXinUserInfo form a chain of OkHttp requests that is not
 * exposed to JavaScript: a code is exchanged for an access token and openid, which then fetch a
 * profile map delivered through mCallback. The static wxAPI is replaced by the constructor and by
 * each isWeChatAppInstalled call.
 */
package com.ixnotix.baobeimall.js.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.AuthTask;
import com.ixnotix.baobeimall.callbackUtil.WeChat;
import com.ixnotix.baobeimall.callbackUtil.WeChatCallBack;
import com.ixnotix.baobeimall.utils.MateDataUtil;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.utils.Utils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeLoginModule extends ReactContextBaseJavaModule {
    /**
     * Static, so every instance shares it; the latest constructor or isWeChatAppInstalled call
     * decides which object it holds.
     */
    private static IWXAPI wxAPI;
    private static final int SDK_AUTH_FLAG = 1;
    /**
     * Set only by wxLogin and read by its result and by getWeiXinUserInfo; each wxLogin call
     * replaces it, so only the latest caller hears back.
     */
    private Callback mCallback;

    public NativeLoginModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        // The app id is read from the WX_APPID meta-data of the application, once to create the
        // API object and again to register it.
        wxAPI = WXAPIFactory.createWXAPI(reactContext, MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID"), true);
        wxAPI.registerApp(MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID"));
    }

    @ReactMethod
    public void wxLogin(Callback callback) {
        // When WeChat is missing, a short toast is shown and the callback is never invoked, so
        // JavaScript gets no answer.
        if (!isWeChatAppInstalled()) {
            Toast.makeText(getCurrentActivity(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before login starts because the anonymous WeChatCallBack reads the field; the
        // state argument is ignored and only the message reaches JavaScript.
        mCallback = callback;
        WeChat.getInstance(getCurrentActivity(), MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID")).login(getCurrentActivity(), new WeChatCallBack() {
            @Override
            public void onResult(int state, String message) {
                mCallback.invoke(message);
            }
        });

    }

    @ReactMethod
    public void aliLogin(String appInfo, Callback callback) {
        // authV2 blocks until the user finishes, so each call starts its own thread instead of
        // running on the bridge thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(getCurrentActivity());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(appInfo, true);
                // Only the "result" entry is passed on and resultStatus is dropped, so JavaScript
                // must judge success from that string, which Map.get returns as null if the key is
                // absent.
                callback.invoke(result.get("result"));
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    public void getAccessToken(String code) {
        Log.e("code", code);
        // The token request carries the WX_APPID and WX_SECRET meta-data values and the login code
        // as query parameters, with grant_type authorization_code.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID") + "&secret=" + MateDataUtil.getMetaData(Utils.getApp(), "WX_SECRET") + "&code=" + code + "&grant_type=authorization_code";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call mcall = client.newCall(request);
        // enqueue returns at once; onFailure and onResponse later run on an OkHttp background
        // thread.
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, so nothing reaches JavaScript.
                Log.d("getAccessToken", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in res before the status check and
                // parsing.
                String res = response.body().string();
                Log.e("code", response.code() + "");
                Log.d("getAccessToken", "code:" + response.code() + " message:" + response.message());
                try {
                    // Parsing happens before the status check, so a non-JSON body throws
                    // JSONException even on an error status, and the toast below is then skipped.
                    JSONObject json = new JSONObject(res);
                    if (response.code() == 200) {
                        // A 200 body without access_token or openid makes getString throw, and the
                        // chain ends after the stack trace is printed.
                        String accessToken = json.getString("access_token");
                        String openid = json.getString("openid");
                        getWeiXinUserInfo(accessToken, openid);
                    } else {
                        // OkHttp callbacks run on a background thread: ToastUtils shows it on the UI thread.
                        ToastUtils.show(getCurrentActivity(), response.message());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //获取微信用户信息
    public void getWeiXinUserInfo(String accessToken, String openId) {
        // Second step of the chain; the token and openid from the first response go into the query
        // as given.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call mcall = client.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("getWeiXinUserInfo", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d("getWeiXinUserInfo", "code:" + response.code() + " message:" + response.message() + " onResponse: " + res);
                // A missing openid, nickname, headimgurl or sex makes getString throw, so the
                // callback then receives nothing; unionid is absent for apps without an open
                // platform account and is then empty.
                if (response.code() == 200) {
                    try {
                        JSONObject json = new JSONObject(res);
                        WritableMap resMap = Arguments.createMap();
                        resMap.putString("openid", json.getString("openid"));
                        resMap.putString("unionid", json.optString("unionid"));
                        resMap.putString("nickname", json.getString("nickname"));
                        resMap.putString("headimgurl", json.getString("headimgurl"));
                        resMap.putString("sex", json.getString("sex"));
                        if (mCallback != null) {
                            mCallback.invoke(resMap);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 replies show the HTTP reason phrase in a toast and never invoke the
                    // callback.
                    ToastUtils.show(getCurrentActivity(), response.message());
                }
            }
        });
    }

    @ReactMethod
    public boolean isWeChatAppInstalled() {
        // A new API object is built on the current Activity each time and stored in the static
        // field, replacing the one registered in the constructor.
        wxAPI = WXAPIFactory.createWXAPI(getCurrentActivity(), MateDataUtil.getMetaData(Utils.getApp(), "WX_APPID"));
        // The SDK check comes first; if it says no, the installed package list is scanned for the
        // WeChat package name, compared ignoring case.
        if (wxAPI.isWXAppInstalled()) {
            return true;
        }
        final PackageManager packageManager = getCurrentActivity().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    @ReactMethod
    public void getWX(Callback callback) {
        // The answer is encoded as a number: WeChat found gives {code: 0}, not found gives {code:
        // 1}.
        int type = 1;
        if (isWeChatAppInstalled()) {
            type = 0;
        }
        WritableMap code = Arguments.createMap();
        code.putInt("code", type);
        callback.invoke(code);
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeWXLogin, not by its class name.
        return "NativeWXLogin";
    }
}
