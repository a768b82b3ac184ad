package com.ixnotix.baobeimall.js;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixnotix.baobeimall.callbackUtil.WeChat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JS host's part in the tests: a bridge context whose current activity is set by onHostResume,
 * modules taken from the app's packages, and the events the React instance receives.
 */
public final class JsHost {
    /** Events emitted to the React instance, as "name payload". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /** A bridge context with a resumed activity; active = a React instance is running. */
    public static ReactApplicationContext context(Activity current, boolean active) {
        // Cleared for each new context, so EVENTS holds only what the latest context's modules
        // emitted; a second context in the same test drops the first one's events.
        EVENTS.clear();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean hasActiveReactInstance() {
                return active;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // Every JS module type gets this one emitter, so each emit is recorded here
                // instead of reaching JS. The unchecked cast only holds for callers that use
                // RCTDeviceEventEmitter.
                DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> EVENTS.add(name + " " + data);
                return (T) emitter;
            }
        };
        // Without onHostResume the context has no current activity for modules that start screens
        // or show popups.
        context.onHostResume(current);
        return context;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The module of the given type, taken from its package as the bridge does. */
    public static <T> T module(ReactPackage pkg, ReactApplicationContext context, Class<T> type) {
        for (NativeModule module : pkg.createNativeModules(context)) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        // Fails the test rather than returning null when the package creates no module of that
        // type.
        throw new AssertionError(type + " not registered");
    }

    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registering the package name is what lets the app see WeChat as installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat is a process-wide singleton; a fresh process starts without it. */
    public static void resetWeChat() throws Exception {
        Field f = WeChat.class.getDeclaredField("mWeChat");
        f.setAccessible(true);
        // Nulls the static field so no test sees a WeChat instance built under an earlier test's
        // package list or API.
        f.set(null, null);
    }

    private JsHost() {
    }
}
