/*
 * Clears the launcher icon badge by broadcasting a count of zero for this package's launcher
 * activity.
 */
package com.ixnotix.baobeimall.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge.
 */
public class BadgeUtil {

    /**
     * 角标清零：向桌面发送 badge_count 为 0 的广播
     */
    public static void resetBadgeCount(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no class name to put in the broadcast, so nothing
        // is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
