package com.ixnotix.baobeimall.shadows;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * WeChat's API as the app gets it, on any thread (a Mockito static mock holds on its own thread
 * only): the test's mock, which records what the app sends to WeChat.
 */
@Implements(WXAPIFactory.class)
public class ShadowWXAPIFactory {
    public static IWXAPI api;

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean check) {
        return api;
    }
}
