// Stand-in for Tencent Bugly Pro's entry class: keeps the unique id crash reports are tagged with.
package com.tencent.bugly.library;

import android.content.Context;

public final class Bugly {
    private static volatile String uniqueId = "";

    private Bugly() {
    }

    public static void updateUniqueId(Context context, String id) {
        uniqueId = id == null ? "" : id;
    }

    public static String getUniqueId() {
        return uniqueId;
    }
}
