/*
 * Robolectric test of start-up and of the JS-to-native path into the video home page. It checks
 * that Utils holds the app and which React packages the host lists. It then takes
 * NativeVideoModule from AppPackage with a context resumed on a plain Activity and calls openVideo
 * with a token and a member id. It expects VideoHomePageActivity to be started, both values saved
 * in SPUtils, and the page to show its three tab labels and the video detail view.
 */
package com.ixnotix.baobeimall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.js.AppPackage;
import com.ixnotix.baobeimall.js.module.NativeVideoModule;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndOpensTheVideoHomePageFromJs() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, Utils.getApp());
        // getPackages is protected on ReactNativeHost, so the test uses reflection to read the
        // list that the app's host builds.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object p : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            names.add(p.getClass().getSimpleName());
        }
        // The names are compared as one string, so adding, removing or reordering a package fails
        // the test.
        assertEquals("[MainReactPackage, AppPackage, NativePayPakage, WXLoginPakage, WXSharePakage]", names.toString());

        // The JS side: take the module from the package as the bridge does, then call it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // onHostResume makes host the context's current activity, so the intent started by
        // openVideo is recorded on host and read back below.
        context.onHostResume(host);
        NativeVideoModule video = null;
        for (NativeModule module : new AppPackage().createNativeModules(context)) {
            if (module instanceof NativeVideoModule) {
                video = (NativeVideoModule) module;
            }
        }
        JavaOnlyMap params = JavaOnlyMap.of("access_token", "token1", "member_id", "1");
        video.openVideo(params);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoHomePageActivity.class.getName(), started.getComponent().getClassName());
        // getValue with a String default reads both values as strings, so member_id must have been
        // stored as text for these checks to pass.
        assertEquals("token1", SPUtils.getValue(app, "access_token", ""));
        assertEquals("1", SPUtils.getValue(app, "member_id", ""));

        VideoHomePageActivity home = Robolectric.buildActivity(VideoHomePageActivity.class, started).setup().get();
        assertEquals("推荐", ((TextView) home.findViewById(R.id.tv_recommend)).getText().toString());
        assertEquals("关注", ((TextView) home.findViewById(R.id.tv_focus)).getText().toString());
        assertEquals("精选", ((TextView) home.findViewById(R.id.tv_optimization)).getText().toString());
        assertTrue(home.findViewById(R.id.fra_video_detail) != null);
    }
}
