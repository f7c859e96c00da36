package com.renrinex.android.asdk.core.login.task

import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo

internal class LoginSucceedTask(
        private val openInfo: OpenInfo,
        private val userInfo: UserInfo?,
        private val task: LoginTask
) {

  /**
   * Runs on Main. The listener proxy closes the login panel and the loading dialog.
   */
  operator fun invoke() {
    task.listener.onSucceed(task.loginId, LoginUserInfo.convertFromOpenInfo(openInfo, userInfo))
  }

}
