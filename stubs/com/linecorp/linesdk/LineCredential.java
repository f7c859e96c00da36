// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk;

public final class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
