package com.renrinex.android.asdk.core.login.task.line

/**
 * LINE 凭据缺失任务
 * 当 LINE 用户ID 或 Access Token 为空时触发
 */
internal class MissingCredentialsTask(private val owner: LineLoginTask) {

    /**
     * Sends a fixed message to the owner's failure path rather than throwing.
     */
    suspend fun execute() {
        owner.reportFailure(Exception("LINE用户ID、Access Token为空"))
    }

}
