// Stand-in for the HMS Account Kit (hwid), which is not served: only the members the login code calls.
package com.huawei.hms.support.account.request;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AccountAuthParamsHelper {
    private final Set<String> scopes;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        scopes = new LinkedHashSet<>(params.getScopes());
    }

    public AccountAuthParamsHelper setEmail() {
        scopes.add("email");
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        scopes.add("idtoken");
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        scopes.add("code");
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(scopes);
    }
}
