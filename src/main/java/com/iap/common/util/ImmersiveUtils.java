/*
 * Lets an activity draw under the status bar: the layout flags extend the content behind it, and
 * the bar itself is made transparent.
 */
package com.iap.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public final class ImmersiveUtils {
   /**
    * Lays the page out under a transparent status bar.
    */
   public static void applyImmersive(Activity activity) {
      Window window = activity.getWindow();
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.setStatusBarColor(Color.TRANSPARENT);
   }
}
