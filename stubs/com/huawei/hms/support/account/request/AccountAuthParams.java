// Stand-in for the HMS Account Kit (hwid), which is not served: only the members the login code calls.
package com.huawei.hms.support.account.request;

import java.util.Collections;
import java.util.Set;

public final class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(Collections.singleton("openid"));

    private final Set<String> scopes;

    AccountAuthParams(Set<String> scopes) {
        this.scopes = scopes;
    }

    public Set<String> getScopes() {
        return scopes;
    }
}
