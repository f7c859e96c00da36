package com.renrinex.android.asdk.core.login.task

import com.renrinex.android.asdk.core.login.LoginManager2
import kotlinx.coroutines.delay

internal class TimeOutLambda(
        internal val task: LoginTask
) {

  /**
   * Ends a poll that never finished by itself: after [TIME_OUT_MS] the login times out and a later
   * callback may poll again.
   */
  suspend operator fun invoke() {
    delay(TIME_OUT_MS)
    task.logger.info("fetch login result time out.")
    task.loginJob?.cancel()
    task.notifyTimeOut()
    LoginManager2.isFetchingResult = false
  }

  companion object {
    const val TIME_OUT_MS = 30_000L
  }

}
