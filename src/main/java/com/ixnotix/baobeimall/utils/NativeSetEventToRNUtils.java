/*
 * Turns native video actions into named events emitted to JavaScript through
 * RCTDeviceEventEmitter: opening the video home page, buying a product in a video, editing a video
 * and a deleted video. Each public method only picks the event name and passes its params on. post
 * fetches the context from AppModule.getReactContext() and sends the event only when that context
 * exists.
 */
package com.ixnotix.baobeimall.utils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixnotix.baobeimall.js.module.AppModule;

/**
 * Sends native events to JavaScript through AppModule's context; nothing is sent while no React
 * instance is active.
 */
public class NativeSetEventToRNUtils {

    /** 跳转视频主页 */
    public static void postVideoHomePageEvent(WritableMap params) {
        post("VideoHomePageEvent", params);
    }

    /** 购买视频里的商品 */
    public static void postVideoGoodsEvent(WritableMap params) {
        post("VideoGoodsEvent", params);
    }

    /** 编辑视频 */
    public static void postVideoEditEvent(WritableMap params) {
        post("VideoEditEvent", params);
    }

    /** 视频已删除 */
    public static void postVideoDeleteEvent(WritableMap params) {
        post("VideoDeleteEvent", params);
    }

    private static void post(String eventName, WritableMap params) {
        ReactApplicationContext context = AppModule.getReactContext();
        // With a null context or no active React instance, the event is dropped, not queued or
        // retried, and the caller is not told.
        if (context != null && context.hasActiveReactInstance()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
}
