package com.dallevex.security.hydeviceid;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
    }
}
