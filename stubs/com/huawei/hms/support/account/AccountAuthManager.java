// Stand-in for the HMS Account Kit (hwid), which is not served: only the members the login code calls.
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * The HMS Core sign-in: silent sign-in answers with the account the user last signed in with in
 * this process, else fails with "sign in required"; the sign-in screen (HMS Core's) answers with
 * an intent carrying "open_id", "union_id", "display_name", "email" and "authorization_code"
 * (no data: the user cancelled).
 */
public final class AccountAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    private static AuthAccount signedIn;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                AuthAccount account = signedIn;
                return account != null ? Task.succeeded(account) : Task.failed(new ApiException(2002, "sign in required"));
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent(ACTION_SIGN_IN).putExtra("calling_package", context.getPackageName())
                        .putExtra("scopes", String.join(" ", params.getScopes()));
            }
        };
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("open_id") == null) {
            return Task.failed(new ApiException(2012, "sign in cancelled"));
        }
        AuthAccount account = new AuthAccount(data.getStringExtra("open_id"), data.getStringExtra("union_id"),
                data.getStringExtra("display_name"), data.getStringExtra("email"), data.getStringExtra("authorization_code"));
        signedIn = account;
        return Task.succeeded(account);
    }
}
