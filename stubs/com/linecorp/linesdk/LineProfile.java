// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk;

public final class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
