// Stand-in for Tencent QMSP's OAID entry: this host has no OAID provider, so OAID is reported as unsupported.
package com.tencent.qmsp.sdk.u;

import android.content.Context;

public final class U {
    public interface IVendorCallback {
        void onResult(boolean isSupport, String aaid, String oaid);
    }

    private static volatile boolean initialized;

    private U() {
    }

    public static void init_o(Context context, boolean a, boolean b) {
        initialized = true;
    }

    public static void getOAID(IVendorCallback callback) {
        callback.onResult(false, "", "");
    }

    public static String getOAIDSync(Context context) {
        return "";
    }
}
