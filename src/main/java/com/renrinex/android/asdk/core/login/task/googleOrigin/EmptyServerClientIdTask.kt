/*
 * Fails the Google login through the login task because serverClientId is empty.
 */
package com.renrinex.android.asdk.core.login.task.googleOrigin

class EmptyServerClientIdTask(
    private val loginTask: GoogleOriginLoginTask,
) {
    suspend fun run() {
        val e = Exception("Google登录失败: serverClientId is empty.")
        loginTask.reportFailure(e)
    }
}
