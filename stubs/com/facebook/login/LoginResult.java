// Stand-in for the Facebook login SDK (facebook-login/-common, not in the build closure; facebook-core is the real one): only the members the login code calls.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
