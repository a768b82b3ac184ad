// Stand-in for the Getui push SDK's React Native module (not served by any registry here).
package com.getui.reactnativegetui;

import android.content.Context;

/**
 * Push service stand-in: initPush only records that push was started.
 */
public class GetuiModule {
    private static boolean sStarted;

    public static void initPush(Context context) {
        sStarted = true;
    }

    public static boolean isStarted() {
        return sStarted;
    }
}
