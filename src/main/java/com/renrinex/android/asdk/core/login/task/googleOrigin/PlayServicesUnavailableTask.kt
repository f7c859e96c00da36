/*
 * Fails the Google login through the login task, naming the Play services error code.
 */
package com.renrinex.android.asdk.core.login.task.googleOrigin

class PlayServicesUnavailableTask(
    private val loginTask: GoogleOriginLoginTask,
    private val errorCode: Int,
) {
    suspend fun run() {
        val e = Exception("Google Play服务不可用，错误码: $errorCode")
        loginTask.reportFailure(e)
    }
}
