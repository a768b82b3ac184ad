package com.ixnotix.baobeimall;

import java.io.File;

/**
 * Robolectric's application for the tests: SoLoader needs a native library folder, which
 * Robolectric leaves unset.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        super.onCreate();
    }
}
