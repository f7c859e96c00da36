/*
 * Finishes the current LoginActivity instance if one exists, otherwise does nothing.
 */
package com.renrinex.android.asdk.core.login

object LoginActivityCloser {
    fun finishLoginActivity() {
        LoginActivity.instance?.finish()
    }
}
