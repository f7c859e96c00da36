package com.renrinex.android.asdk.core.login.task.facebook

import com.facebook.FacebookException

/**
 * Facebook SDK 登录失败回调：调用 handleFailure(任务, error)。
 * [FacebookErrorLambda.invoke] 把 [FacebookException] 交给任务的 handleFailure 处理。
 */
class FacebookErrorLambda(
        private val task: FacebookLoginTask,
        private val error: FacebookException,
) {
    /**
     * SDK errors take the same handleFailure path as request exceptions and server failures.
     */
    suspend operator fun invoke() {
        task.handleFailure(error)
    }
}
