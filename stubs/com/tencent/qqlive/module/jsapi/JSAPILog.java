// Stand-in for Tencent JSAPI's log facade: errors go to android.util.Log.
package com.tencent.qqlive.module.jsapi;

import android.util.Log;

public final class JSAPILog {
    private JSAPILog() {
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
