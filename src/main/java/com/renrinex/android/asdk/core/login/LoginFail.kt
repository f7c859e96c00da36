/*
 * Failed-login state holding the login attempt's id and an optional cause.
 */
package com.renrinex.android.asdk.core.login

data class LoginFail(val loginId: String, val error: Throwable?) : LoginMode()
