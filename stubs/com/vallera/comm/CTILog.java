// Stand-in for the pay hub's log (the hub can't be had): writes to logcat.
package com.vallera.comm;

import android.util.Log;

public class CTILog {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void f(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
