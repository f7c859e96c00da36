/*
 * Wraps a LoginTask so that invoking it logs and then starts result polling.
 */
package com.renrinex.android.asdk.core.login.task

internal class StartFetchLambda(
        internal val task: LoginTask
) {

  suspend operator fun invoke() {
    task.logger.info("start fetch login result.")
    task.fetchLoginResult()
  }

}
