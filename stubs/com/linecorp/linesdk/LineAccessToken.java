// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk;

public final class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
