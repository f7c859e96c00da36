// Stand-in for the HMS Account Kit (hwid), which is not served: only the members the login code calls.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public interface AccountAuthService {
    Task<AuthAccount> silentSignIn();

    Intent getSignInIntent();
}
