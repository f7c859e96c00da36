/*
 * Signs a user in with the Huawei account kit once the login activity is shown. It asks for email,
 * an ID token and an authorization code, and first tries a silent sign-in. A successful account
 * goes to LoginManager2.handleAuthResult on an IO coroutine. An ApiException opens the interactive
 * sign-in screen through the activity under LoginActivity.signInRequestCode, while any other
 * exception goes to the listener as a failure on the main thread. The authService field links the
 * two stages: startSilentSignIn sets it and the failure handler reads it back, so silent sign-in
 * must start first.
 */
package com.renrinex.android.asdk.core.login.task.hwlogin

import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 华为登录流程
 */
class HwLoginTask(loginId: String, type: LoginMethod, listener: LoginListenerProxy): LoginTask(loginId, type, listener) {
    private val logger5: Logger2 = LoggerFactory.getLogger("loginLog|HwLoginTask")
    /**
     * Null until startSilentSignIn runs; onSignInFailure dereferences it to get the interactive
     * sign-in intent.
     */
    private var authService: AccountAuthService ?= null

    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        startSilentSignIn(activity)
    }

    fun startSilentSignIn(activity: LoginActivity) {

        logger5.info("---start--hwlogin---:$loginId")

        val authParam = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setEmail()                 // 明确请求邮箱权限
            .setIdToken()               // 请求ID令牌(JWT)
            .setAuthorizationCode()     // 可选 用于服务端的授权码
            .createParams()

        // A new service is created on every call and replaces the previous one, so the failure
        // handler uses the service of the latest attempt.
        authService = AccountAuthManager.getService(ASDKManager.app, authParam)

        val task: Task<AuthAccount> = authService!!.silentSignIn()
        task.addOnSuccessListener { authAccount ->
            onSignInSuccess(activity, authAccount)
        }
        // 静默登录失败后，进入登录流程
        task.addOnFailureListener { exception ->
            onSignInFailure(activity, exception)
        }
    }

    /**
     * 静默登录成功后的处理
     */
    private fun onSignInSuccess(activity: LoginActivity, authAccount: AuthAccount?) {
        logger5.info("----hwlogin----Success-----:$loginId")
        // Runs handleAuthResult on the IO dispatcher rather than inside the success listener
        // callback.
        CoroutineScope(Dispatchers.IO).launch {
            LoginManager2.handleAuthResult(activity, authAccount!!, loginId, listener)
        }
    }

    /**
     * 静默登录失败后的处理
     */
    private fun onSignInFailure(activity: LoginActivity,  e: Exception) {
        logger5.info("----hwlogin----fail-----:$e")
        // Only an ApiException falls back to the interactive sign-in screen; every other exception
        // ends the attempt as a failure.
        if (e is ApiException) {
            logger5.info("----hwlogin----fail--1---:$e")
            val signInIntent: Intent = authService!!.signInIntent
            signInIntent.putExtra("intent.extra.isfullscreen", true)

            // The outcome of the interactive sign-in comes back to the activity with this request
            // code.
            activity.startActivityForResult(signInIntent, LoginActivity.signInRequestCode)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                logger5.info("----hwlogin----fail--2---:$e")
                listener.onFailed(loginId, e)
            }
        }
    }
}
