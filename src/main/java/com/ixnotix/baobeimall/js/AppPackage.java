package com.ixnotix.baobeimall.js;

import androidx.annotation.NonNull;

import com.ixnotix.baobeimall.js.module.AppModule;
import com.ixnotix.baobeimall.js.module.NativeGetuiModule;
import com.ixnotix.baobeimall.js.module.NativeVideoModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers AppModule, NativeVideoModule and NativeGetuiModule with the React Native bridge; a new instance is built per
 * ReactApplicationContext, so module state does not survive a context rebuild.
 */
public class AppPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AppModule(reactContext));
        modules.add(new NativeVideoModule(reactContext));
        modules.add(new NativeGetuiModule(reactContext));
        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // This package supplies no native views, only the modules above.
        return Collections.emptyList();
    }
}
