// Stand-in for Beacon's upload cipher config: a() is the pack key.
package com.tencent.beacon.e;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();
    private volatile String key = "beacon-stand-in";

    public static g_2 b() {
        return INSTANCE;
    }

    public String a() {
        return key;
    }
}
