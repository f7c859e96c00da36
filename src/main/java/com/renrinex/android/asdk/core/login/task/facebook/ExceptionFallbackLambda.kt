/*
 * Passes the captured exception to the task's handleFailure when invoked; TokenLoginLambda calls
 * it from a newly launched coroutine.
 */
package com.renrinex.android.asdk.core.login.task.facebook

class ExceptionFallbackLambda(
    private val task: FacebookLoginTask,
    private val error: Exception,
) {  // 登录请求异常兜底：交给 handleFailure(error)
    suspend operator fun invoke() {
        task.handleFailure(error)
    }
}
