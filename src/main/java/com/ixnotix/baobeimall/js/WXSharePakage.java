/*
 * Registers WeChatShareModule as this package's single native module, building a new instance each
 * time the bridge asks with a ReactApplicationContext.
 */
package com.ixnotix.baobeimall.js;

import com.ixnotix.baobeimall.js.module.WeChatShareModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class WXSharePakage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        // Each call builds a new list and module instance, so nothing is shared across contexts
        // through this package.
        nativeModules.add(new WeChatShareModule(reactContext));
        return nativeModules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // No native views are supplied, so the bridge gets an immutable empty list.
        return Collections.emptyList();
    }
}
