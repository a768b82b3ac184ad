/*
 * Reads one string value from the application's manifest meta-data.
 */
package com.ixnotix.baobeimall.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads application meta-data from the manifest.
 */
public class MateDataUtil {

    /**
     * 返回 application 下 meta-data 的字符串值，没有时为 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. getString also returns null for a
            // missing key or for a value that is not a string.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; this catch only handles the checked
            // exception.
            return null;
        }
    }
}
