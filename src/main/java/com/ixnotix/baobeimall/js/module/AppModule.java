package com.ixnotix.baobeimall.js.module;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Bridge module "AppModule": keeps the bridge's context so native code can send events to
 * JavaScript (see NativeSetEventToRNUtils). The latest module built wins.
 */
public class AppModule extends ReactContextBaseJavaModule {
    /**
     * Static so native code can reach it without a module instance. It is null until the first
     * module is built, and later holds the context of the last one built.
     */
    private static ReactApplicationContext reactContext;

    public AppModule(@NonNull ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    public static ReactApplicationContext getReactContext() {
        return reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.AppModule.
        return "AppModule";
    }
}
