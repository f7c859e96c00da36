/*
 * Closes the login activity, then reports a failure with an empty-user error to the listener under
 * the given login id.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener

class EmptyUserLoginLambda(private val activity: LoginActivity, private val listener: LoginListener, private val loginID: String) {
    operator fun invoke() {
        activity.finish()
        listener.onFailed(loginID, Throwable("loginResult.user:is empty"))
    }
}
