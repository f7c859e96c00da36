/*
 * Reports a LINE login that returned an empty profile or empty credentials as a failure through
 * the owning task.
 */
package com.renrinex.android.asdk.core.login.task.line

/**
 * 取消登录并回报错误
 */
class LineEmptyCredentialsCoroutine(private val task: LineLoginTask) {
    suspend operator fun invoke() {
        val error = Exception("LINE登录成功但用户信息或凭证为空")
        task.reportFailure(error)
    }
}
