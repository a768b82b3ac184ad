package com.ixnotix.baobeimall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast on the main thread; callers may be on OkHttp threads.
 */
public class ToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String message) {
        // Uses the application context so no Activity is kept alive by the queued toast. A null
        // context falls back to Utils.getApp().
        final Context app = context != null ? context.getApplicationContext() : Utils.getApp();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
