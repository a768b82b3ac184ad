/*
 * Hosts the React Native root component and clears the app icon badge each time the activity
 * returns to the foreground. The delegate passes a moduleName launch option chosen from the
 * installed package id, so the same class picks between two module names.
 */
package com.ixnotix.baobeimall;

import android.os.Bundle;

import com.ixnotix.baobeimall.utils.BadgeUtil;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import javax.annotation.Nullable;

public class MainActivity extends ReactActivity {
  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, not only at first launch, so the badge is cleared whenever the user
    // comes back to the app.
    BadgeUtil.resetBadgeCount(MainActivity.this);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "BaoBeiMall";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Nullable
      @Override
      protected Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        // Example: package com.ixnotix.baobeimall gives BaoBeiMall, and any other package gives
        // BaoBeiMallMerchant; the empty string is used only when getPackageManager returns null.
        String moduleName =getApplicationContext().getPackageManager()!=null?
                getApplicationContext().getPackageName().equals("com.ixnotix.baobeimall")? "BaoBeiMall":"BaoBeiMallMerchant":"";

        bundle.putString("moduleName", moduleName);

        return bundle;
      }
    };
  }
}
