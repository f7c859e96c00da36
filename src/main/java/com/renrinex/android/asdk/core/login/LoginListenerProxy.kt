/*
 * Wraps the caller's LoginListener so that LoginManager2's shared login state is updated before
 * each result is forwarded. Both callbacks keep one order: set isListening and the state's
 * loginMode, call the delegate, clear LoginManager2.task, then finish the live LoginActivity and
 * close any dialog. The delegate therefore still sees the running task.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.DialogLauncher
import com.renrinex.android.asdk.core.net.entity.LoginMethod

/*
* 更新登录状态后再转发给调用方的监听
* */
class LoginListenerProxy(val delegate: LoginListener) : LoginListener {
    override fun onFailed(loginId: String, error: Throwable) {
        LoginManager2.log.info("登录失败, ${error.message}")
        LoginManager2.isListening = false
        LoginManager2.stateHolder.value.loginMode = LoginFail(loginId,error)
        delegate.onFailed(loginId,error)
        LoginManager2.task = null

        LoginActivity.instance?.finish()

        DialogLauncher.closeDialog()

    }

    override fun onSucceed(loginId: String, userInfo: LoginUserInfo) {
        // An openId equal to the text "null" counts as a parse failure and goes down the onFailed
        // path instead.
        if (userInfo.openId=="null"){
            return  onFailed(loginId,Throwable("userInfo_parse_error:$userInfo"))
        }
        LoginManager2.log.info("登录成功, user: $userInfo")
        // Listening stays on only for a visitor login; any other method, or no task, turns it off.
        LoginManager2.isListening = LoginManager2.task?.loginMethod!=null&& LoginManager2.task?.loginMethod!!.type == LoginMethod.TYPE_VISITOR

        LoginManager2.stateHolder.value.loginMode = LoginSuccess(loginId,userInfo)
        delegate.onSucceed(loginId,userInfo)
        LoginManager2.task = null

        LoginActivity.instance?.finish()

        DialogLauncher.closeDialog()
    }
}
