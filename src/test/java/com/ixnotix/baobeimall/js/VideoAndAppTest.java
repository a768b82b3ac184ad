/*
 * Checks the app package's push and video modules and MainActivity's own setup. The initPush test
 * checks that the push SDK starts and that the video cache is trimmed. The openVideoPlay test
 * checks that the arguments are stored in SPUtils and the detail page opens. On that page, the
 * right-top link emits an event, returns to MainActivity and shows a floating window, which
 * hiddenFloatVideo removes. MainActivity's JS module name is read by reflection under two package
 * names, and its resume is checked for a zero badge broadcast with React's delegate replaced by a
 * mock.
 */
package com.ixnotix.baobeimall.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.JavaOnlyMap;
import com.getui.reactnativegetui.GetuiModule;
import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoDetailPageAct;
import com.ixnotix.baobeimall.js.module.NativeGetuiModule;
import com.ixnotix.baobeimall.js.module.NativeVideoModule;
import com.ixnotix.baobeimall.shadows.ShadowWXAPIFactory;
import com.ixnotix.baobeimall.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** NativeGetuiModule and NativeVideoModule ("AppPackage"), and MainActivity's own part. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initPushStartsPushAndTrimsTheVideoCacheOldestFirst() throws Exception {
        File dir = new File(app.getCacheDir(), "video");
        dir.mkdirs();
        // Each file's time is raised by 1,000,000 ms, giving old 1,001,000,000, mid 1,002,000,000
        // and new 1,003,000,000, so old is the oldest.
        long time = 1_000_000_000L;
        for (String name : new String[] {"old", "mid", "new"}) {
            File f = new File(dir, name);
            try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
                // 90L << 20 is 94,371,840 bytes per file.
                file.setLength(90L << 20); // sparse: 3 x 90 MB over the 200 MB limit
            }
            f.setLastModified(time += 1000_000);
        }
        JsHost.module(new AppPackage(), JsHost.context(JsHost.activity(), true), NativeGetuiModule.class).initPush();
        assertTrue(GetuiModule.isStarted());
        String[] left = dir.list();
        Arrays.sort(left);
        // The three files total 270 MB. Deleting only old leaves 180 MB, under 200, so mid and new
        // survive.
        assertEquals("[mid, new]", Arrays.toString(left));
    }

    @Test
    public void openVideoPlayOpensTheDetailPageAndHiddenFloatVideoClosesItsFloatingWindow() {
        Activity host = JsHost.activity();
        NativeVideoModule video = JsHost.module(new AppPackage(), JsHost.context(host, true), NativeVideoModule.class);
        // The values mix strings and the integer index 3, and each is checked under its own key in
        // SPUtils below.
        video.openVideoPlay(JavaOnlyMap.of("access_token", "t1", "member_id", "1", "video_member_id", "2",
                "index", 3, "source_type", "MyLike"));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDetailPageAct.class.getName(), started.getComponent().getClassName());
        assertEquals("3 1 2 t1 MyLike", SPUtils.getValue(app, "index", 0) + " " + SPUtils.getValue(app, "member_id", "")
                + " " + SPUtils.getValue(app, "video_member_id", "") + " " + SPUtils.getValue(app, "access_token", "")
                + " " + SPUtils.getValue(app, "source_type", ""));

        // The page's right-top link tells JS to show the member's home page and floats the way back.
        VideoDetailPageAct page = Robolectric.buildActivity(VideoDetailPageAct.class, started).setup().get();
        page.findViewById(R.id.tv_right_top).performClick();
        // The context built for this test cleared EVENTS, so the page's event is the only entry.
        assertEquals("[VideoHomePageEvent {member_id=1}]", JsHost.EVENTS.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(floatingWindowShown());

        video.hiddenFloatVideo();
        assertFalse(floatingWindowShown());
    }

    /**
     * The floating window counts as shown if any view held by the window manager contains tv_back.
     */
    private boolean floatingWindowShown() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.tv_back) != null);
    }

    @Test
    public void mainActivityNamesItsJsModuleByPackageAndResetsTheBadgeOnResume() throws Exception {
        // The module name depends on the package name: the app's own package gets BaoBeiMall and
        // any other package BaoBeiMallMerchant.
        assertEquals("BaoBeiMall", moduleNameWhenInstalledAs("com.ixnotix.baobeimall"));
        assertEquals("BaoBeiMallMerchant", moduleNameWhenInstalledAs("com.ixnotix.other"));

        // React's delegate runs the JS app, which cannot run on a JVM: a stand-in takes its place.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // controller.get() creates the activity without lifecycle calls, so the delegate can be
        // swapped before setup runs onCreate and onResume.
        Field delegate = ReactActivity.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        delegate.set(controller.get(), mock(ReactActivityDelegate.class));
        controller.setup();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The badge broadcast sent during resume is taken as the most recent one.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The default of -1 separates a missing extra from the expected 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    /** The launch options MainActivity's own delegate gives JS, the app being installed as packageName. */
    private String moduleNameWhenInstalledAs(String packageName) throws Exception {
        // The activity is built directly and given a base context by reflection, so the delegate
        // reads the package name supplied here.
        MainActivity main = new MainActivity();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(main, new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // The application context returns the wrapper itself, so lookups through it also
                // see the overridden package name.
                return this;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        });
        // createReactActivityDelegate must be declared on MainActivity itself. getLaunchOptions,
        // taken from the base class, still dispatches to the returned delegate's override when
        // invoked.
        Method delegate = MainActivity.class.getDeclaredMethod("createReactActivityDelegate");
        Method options = ReactActivityDelegate.class.getDeclaredMethod("getLaunchOptions");
        delegate.setAccessible(true);
        options.setAccessible(true);
        return ((Bundle) options.invoke(delegate.invoke(main))).getString("moduleName");
    }
}
