package com.ixnotix.baobeimall.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Where a test sets {@link #api}, the app gets that mock from WXAPIFactory on any thread (a Mockito
 * static mock holds on its own thread only), so the test sees what the app sends to WeChat and can
 * answer for it. Otherwise the real SDK is used.
 */
@Implements(WXAPIFactory.class)
public class ShadowWXAPIFactory {
    /**
     * Static so every thread sees the same mock; the resetter clears it between tests, so one
     * test's mock never reaches the next.
     */
    public static IWXAPI api;

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean check) {
        // With no mock set, the direct reflector call runs the real factory method instead of this
        // shadow, so the call cannot recurse.
        return api != null ? api : reflector(Real.class).createWXAPI(context, appId, check);
    }

    @Resetter
    public static void reset() {
        api = null;
    }

    @ForType(WXAPIFactory.class)
    interface Real {
        @Static
        @Direct
        IWXAPI createWXAPI(Context context, String appId, boolean check);
    }
}
