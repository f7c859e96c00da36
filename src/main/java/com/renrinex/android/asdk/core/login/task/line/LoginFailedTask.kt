/*
 * Reports a LINE login failure to the owner as an Exception whose message joins errorCode and
 * errorMessage with a dash.
 */
package com.renrinex.android.asdk.core.login.task.line

/**
 * LINE 登录失败任务
 * 以错误码和错误信息上报登录失败
 */
internal class LoginFailedTask(
    private val owner: LineLoginTask,
    private val errorCode: String,
    private val errorMessage: String
) {

    suspend fun execute() {
        owner.reportFailure(Exception("LINE登录失败: $errorCode - $errorMessage"))
    }

}
