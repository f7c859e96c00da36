/*
 * Holds a task and an exception, and later passes that exception unchanged to the task's
 * handleFailure.
 */
package com.renrinex.android.asdk.core.login.task.facebook

/**
 * 异常兜底：调用 handleFailure(任务, error)（只接收任务和异常参数）。
 */
class ExceptionFailureLambda(
    private val task: FacebookLoginTask,
    private val error: Exception,
) {
    suspend operator fun invoke() {
        task.handleFailure(error)
    }
}
