/*
 * Lets JavaScript open the native video screens. openVideo and openVideoPlay copy fields from the
 * JavaScript map into a FormRnData and pass it with the current Activity to
 * VideoHomePageActivity.start or VideoDetailPageAct.start, and hiddenFloatVideo calls cancel on a
 * new XToast built on the application.
 */
package com.ixnotix.baobeimall.js.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixnotix.baobeimall.activity.VideoDetailPageAct;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.bean.FormRnData;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.hjq.xtoast.XToast;

public class NativeVideoModule extends ReactContextBaseJavaModule {
    private Context context;

    public NativeVideoModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void openVideo(ReadableMap params) {
        FormRnData video = new FormRnData();
        // Only the token and member id are needed for the home screen; the playback fields stay
        // unset.
        video.setAccess_token(params.getString("access_token"));
        // A missing member_id (signed out) stays null, not the text "null".
        video.setMember_id(params.getString("member_id"));
        VideoHomePageActivity.start(getCurrentActivity(), video);
    }

    @ReactMethod
    public void hiddenFloatVideo() {
        new XToast<>(getCurrentActivity().getApplication()).cancel();

    }

    @ReactMethod
    public void openVideoPlay(ReadableMap params) {
        FormRnData video = new FormRnData();
        video.setAccess_token(params.getString("access_token"));
        video.setMember_id(params.getString("member_id"));
        // If getString returns null, String.valueOf turns it into the text "null", unlike
        // member_id, which is passed through unchanged.
        video.setVideo_member_id(String.valueOf(params.getString("video_member_id")));
        // getInt requires index to be a number in the JavaScript map.
        video.setIndex(params.getInt("index"));
        // 视频来源
        video.setSource_type(String.valueOf(params.getString("source_type")));

        VideoDetailPageAct.start(getCurrentActivity(), video);

    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module by this name.
        return "NativeVideoModule";
    }
}
