/*
 * Reacts to the app moving between foreground and background while a login runs. Tasks of type
 * webview, Huawei, Facebook, Google origin or LINE are left alone. Any other task makes
 * LoginManager2 poll for the login result. The isBackground flag is only logged, so either
 * direction starts polling.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.manager.AppStateListener
import com.renrinex.android.asdk.core.net.entity.LoginMethod

class LoginStatusHandler : AppStateListener {
    override fun onStateChanged(isBackground: Boolean) {

        LoginManager2.log.info("login statusChange: isBack:$isBackground, loggingTask:${LoginManager2.task}")

        if (LoginManager2.task != null) {
            if (LoginManager2.task!!.loginMethod.type ==LoginMethod.TYPE_WEBVIEW) {
                return
            }
            if (LoginManager2.task!!.loginMethod.type ==LoginMethod.TYPE_HUAWEI) {
                return
            }
            if (LoginManager2.task!!.loginMethod.type ==LoginMethod.TYPE_FACEBOOK) {
                return
            }
            if (LoginManager2.task!!.loginMethod.type ==LoginMethod.TYPE_GOOGLE_ORIGIN) {
                return
            }
            if (LoginManager2.task!!.loginMethod.type ==LoginMethod.TYPE_LINE) {
                return
            }

            // 其他登录方式需要轮询登录结果
            LoginManager2.startFetchLoginResult();

        } else {
            LoginManager2.log.info("登录成功/登录失败,无需轮询")
        }

    }
}
