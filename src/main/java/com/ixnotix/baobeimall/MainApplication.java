/*
 * Application entry point that builds the React Native host used by the app's screens. The host
 * registers the bridge packages and names "index" as the JavaScript main module. onCreate loads
 * the native libraries through SoLoader and then initialises Utils with the application.
 */
package com.ixnotix.baobeimall;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.ixnotix.baobeimall.js.AppPackage;
import com.ixnotix.baobeimall.js.NativePayPakage;
import com.ixnotix.baobeimall.js.WXLoginPakage;
import com.ixnotix.baobeimall.js.WXSharePakage;
import com.ixnotix.baobeimall.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: registers the project's React Native packages with the bridge.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so the host runs the bundled JavaScript and shows no
            // developer menu.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage supplies the core React Native modules. Every package listed here
            // makes its modules visible to JavaScript.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new AppPackage(),
                    new NativePayPakage(),
                    new WXLoginPakage(),
                    new WXSharePakage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be ready before React Native loads its native code, so it runs before
        // anything else touches the bridge.
        SoLoader.init(this, false);
        Utils.init(this);
    }
}
