/*
 * Returns the pixel size of the platform status_bar_height dimension, looked up by name, or 0 when
 * no such resource exists.
 */
package com.ixnotix.baobeimall.utils;

import android.content.Context;

/**
 * Status bar helper.
 */
public class StatusBarUtil {

    /**
     * 状态栏高度（px），取系统 status_bar_height，没有时为 0
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
