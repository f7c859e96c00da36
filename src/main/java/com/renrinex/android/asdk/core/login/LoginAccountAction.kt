/*
 * Passes a Huawei account result to LoginManager2.handleAuthResult, but only while LoginActivity
 * holds a login listener.
 */
package com.renrinex.android.asdk.core.login

import com.huawei.hms.support.account.result.AuthAccount

suspend fun loginAccountAction(activity: LoginActivity, account: AuthAccount?) {
    LoginActivity.loginListener?.let {
        LoginManager2.handleAuthResult(activity,account!!, LoginActivity.loginId,it)
    }
}
