/*
 * Finishes the login activity, then reports failure to the listener with the given message and a
 * fixed null-result throwable.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener

class NullLoginResultCoroutine(
    private val activity: LoginActivity,
    private val listener: LoginListener,
    private val errorMessage: String,
) {
    @Suppress("unused")
    fun execute() {
        activity.finish()
        listener.onFailed(errorMessage, Throwable("loginResult is null"))
    }
}
