// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
