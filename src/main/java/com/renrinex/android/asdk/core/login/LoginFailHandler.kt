/*
 * Closes the login screen and then reports failure to the listener, with the server's retcode and
 * errmsg turned into an error by createBindError.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.net.entity.LoginRsp

fun loginFailHandler(loginActivity: LoginActivity, listener: LoginListener, loginId: String, _loginResult: LoginRsp) {
    loginActivity.finish()
    listener.onFailed(loginId, LoginManager2.createBindError(_loginResult.retcode, _loginResult.errmsg))
}
