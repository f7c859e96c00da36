/*
 * Reads screen size and configuration from a Context's resources, and tells the ROM apart by
 * reading a system property through reflection on android.os.SystemProperties.
 */
package com.iap.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class DeviceUtils {
   /**
    * Lowercase brands served by the primary host.
    */
   public static final List<String> brandList = Arrays.asList("xiaomi", "redmi", "poco");
   public static String cachedBrand;

   /**
    * "xiaomi" on a MIUI/HyperOS ROM, else the manufacturer.
    */
   public static String getRomName() {
      // A non-empty MIUI version name marks the ROM as xiaomi whatever the manufacturer string
      // says.
      String miui = getSystemProperty("ro.miui.ui.version.name");
      if (miui != null && !miui.isEmpty()) {
         return "xiaomi";
      }
      return Build.MANUFACTURER;
   }

   public static int getScreenWidth(Context context) {
      return context.getResources().getDisplayMetrics().widthPixels;
   }

   public static int getScreenHeight(Context context) {
      return context.getResources().getDisplayMetrics().heightPixels;
   }

   public static boolean isTablet(Context context) {
      // Either test suffices: a smallest width of 600dp or more, or a large or xlarge screen
      // layout.
      return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
            || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
   }

   private static String getSystemProperty(String key) {
      try {
         Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
         return (String) get.invoke(null, key);
      } catch (Exception e) {
         return null;
      }
   }
}
