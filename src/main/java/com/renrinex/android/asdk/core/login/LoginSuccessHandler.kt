/*
 * Closes the login screen and reports success, building LoginUserInfo from the server user, the
 * server token and the Huawei account's unionId.
 */
package com.renrinex.android.asdk.core.login

import com.huawei.hms.support.account.result.AuthAccount
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.net.entity.LoginRsp

fun loginSuccessHandler(loginActivity: LoginActivity, _loginResult: LoginRsp, authAccount: AuthAccount, listener: LoginListener, loginId: String) {
    loginActivity.finish()
    // The !! relies on handleAuthResult having checked that user is non-null; called otherwise, it
    // throws.
    _loginResult.user!!.let {
        val loginUser = LoginUserInfo(it.openId, _loginResult.token, authAccount.unionId, it.name, it.logo, it.email, it.phone)
        listener.onSucceed(loginId, loginUser)
    }
}
