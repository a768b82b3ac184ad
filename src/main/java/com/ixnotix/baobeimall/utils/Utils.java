package com.ixnotix.baobeimall.utils;

import android.app.Application;

/**
 * Holds the Application, set once by MainApplication.onCreate.
 */
public class Utils {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    /**
     * Null until init runs, and Util, ToastUtils and VideoLRUCacheUtil all dereference it.
     */
    public static Application getApp() {
        return sApp;
    }
}
