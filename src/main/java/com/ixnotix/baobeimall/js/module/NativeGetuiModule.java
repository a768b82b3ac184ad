/*
 * Exposes one JavaScript call, initPush, which passes the application context to
 * GetuiModule.initPush and then calls VideoLRUCacheUtil.checkCacheSize; the module is reached from
 * JavaScript as NativeGetuiModule.
 */
package com.ixnotix.baobeimall.js.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixnotix.baobeimall.utils.VideoLRUCacheUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.getui.reactnativegetui.GetuiModule;

public class NativeGetuiModule extends ReactContextBaseJavaModule {
    /**
     * Kept from the constructor so initPush does not depend on a current Activity.
     */
    private Context context;

    public NativeGetuiModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void initPush() {
        GetuiModule.initPush(context);
        // Runs after the push setup within the same call.
        VideoLRUCacheUtil.checkCacheSize();
    }

    @NonNull
    @Override
    public String getName() {
        return "NativeGetuiModule";
    }
}
