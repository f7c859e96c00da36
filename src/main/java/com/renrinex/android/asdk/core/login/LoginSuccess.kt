package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginUserInfo

/**
 * This is the mode hasLoginSuccess checks for. loginId ties it to one login attempt.
 */
data class LoginSuccess(val loginId: String, val userInfo: LoginUserInfo) : LoginMode()
