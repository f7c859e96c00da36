// Stand-in for Beacon's strategy holder: j() tells whether packs are encrypted as well as compressed.
package com.tencent.beacon.e;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public boolean j() {
        return true;
    }
}
