// Stand-in for the HMS framework's logger (the web pay page's cookie sync logs through it): android.util.Log.
package com.huawei.hms.framework.common;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
