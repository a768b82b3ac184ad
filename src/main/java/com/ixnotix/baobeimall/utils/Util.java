/*
 * Formats milliseconds as mm:ss and reads the screen size in pixels from the Application's display
 * metrics.
 */
package com.ixnotix.baobeimall.utils;

import java.util.Locale;

/**
 * Time formatting and window size.
 */
public class Util {

    /**
     * 毫秒转 mm:ss，例如 65000 → "01:05"
     */
    public static String fromMMss(long ms) {
        long seconds = ms / 1000;
        // Minutes do not roll over into hours: 3725000 ms gives 3725 s, so "62:05"; leftover
        // milliseconds are dropped.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getWindowWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
