/*
 * Reads and writes strings in the private app_asdk_sp preferences file; writes commit
 * synchronously, and a missing key reads back as an empty string.
 */
package com.renrinex.android.asdk.core.utils;

import android.content.Context;

@SuppressWarnings("ALL")
public abstract class SpUtils {

    public static void putSpString(Context ctx, String key, String value) {
        ctx.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getSpString(Context ctx, String key) {
        return ctx.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE).getString(key, "");
    }
}
