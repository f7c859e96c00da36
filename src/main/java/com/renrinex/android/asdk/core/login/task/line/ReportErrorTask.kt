/*
 * Passes the given exception, unchanged, to the owner's suspend failure reporting.
 */
package com.renrinex.android.asdk.core.login.task.line

/**
 * LINE 登录错误上报任务
 * 将给定异常作为登录失败上报
 */
internal class ReportErrorTask(
    private val owner: LineLoginTask,
    private val error: Exception
) {

    suspend fun execute() {
        owner.reportFailure(error)
    }

}
