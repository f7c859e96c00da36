/*
 * Returns the default DISPLAY-category locale on API 26 and above, and Locale.getDefault() on
 * older versions.
 */
package com.renrinex.android.asdk.core.manager;

import android.os.Build;

import java.util.Locale;

public abstract class LocaleUtils {

    public static Locale getLocale() {
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                Locale.getDefault(Locale.Category.DISPLAY) :
                Locale.getDefault();
        return locale;
    }
}
