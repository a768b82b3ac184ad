package com.ixnotix.baobeimall;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * Robolectric's application for the tests: SoLoader needs a native library folder, which
 * Robolectric leaves unset.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, where SoLoader starts. mkdirs does nothing when the folder
        // already exists.
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        // The stand-in serves no video files: Android's shadow player takes every URL for a 15 s
        // video, ready 500 ms after prepareAsync (a test may give its own media info).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15_000, 500));
        // Last, so the library folder and media info are in place when the app starts.
        super.onCreate();
    }
}
