/*
 * Bridge module that JavaScript reaches as NativeWXShare. shareUrl copies the link fields from the
 * JS map into a String map and passes it, along with the scene number, to WeChatShareUtils.
 */
package com.ixnotix.baobeimall.js.module;

import androidx.annotation.NonNull;

import com.ixnotix.baobeimall.utils.WeChatShareUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge module "NativeWXShare": shares a web link to WeChat.
 */
public class WeChatShareModule extends ReactContextBaseJavaModule {

    public WeChatShareModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * params: url, title, content, pic (image url) and scene (0 a friend's chat, 1 moments).
     */
    @ReactMethod
    public void shareUrl(ReadableMap params) {
        Map<String, String> share = new HashMap<>();
        share.put("url", params.getString("url"));
        share.put("title", params.getString("title"));
        share.put("content", params.getString("content"));
        share.put("pic", params.getString("pic"));
        // A new WeChatShareUtils is built on each call, using the application context that the
        // bridge holds.
        new WeChatShareUtils(getReactApplicationContext()).WechatShareUrl(share, params.getInt("scene"));
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript finds the module in NativeModules by this name, so changing it breaks the JS
        // callers.
        return "NativeWXShare";
    }
}
