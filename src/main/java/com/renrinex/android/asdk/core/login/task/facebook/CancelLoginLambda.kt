/*
 * Reports a cancelled Facebook login to its task through cancelLogin, tagging the
 * CancelLoginException with a fixed reason string.
 */
package com.renrinex.android.asdk.core.login.task.facebook

import com.renrinex.android.asdk.base.CancelLoginException

/**
 * 取消登录：调用 cancelLogin(new CancelLoginException("facebook-sdk-cancel"))。
 */
class CancelLoginLambda(
    private val task: FacebookLoginTask,
) {
    suspend operator fun invoke() {
        task.cancelLogin(CancelLoginException("facebook-sdk-cancel"))
    }
}
