/*
 * Runs Facebook login when the login panel appears: a fresh CallbackManager is registered with
 * Facebook's LoginManager, the login asks for public_profile, and each of the three outcomes goes
 * to its own lambda on a different dispatcher. buildUserInfo turns the backend reply and the
 * Facebook token into user info, and handleFailure reports an error and stops the task's jobs.
 */
package com.renrinex.android.asdk.core.login.task.facebook

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Facebook登录流程：Facebook SDK 登录取得 AccessToken 后由 [TokenLoginLambda] 提交后台登录。
 */
class FacebookLoginTask(loginId: String, type: LoginMethod, listener: LoginListenerProxy) :
    LoginTask(loginId, type, listener) {

    val logger2: Logger2 = LoggerFactory.getLogger("loginLog|FacebookTaskLog")

    /**
     * LoginActivity hands its activity results to this manager while this task is current.
     */
    var callbackManager: CallbackManager? = null

    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        logger2.info("Facebook登录-开始 loginId=$loginId")
        // A new manager each time the panel is shown, so results go to the callback registered on
        // it below.
        val manager = CallbackManager.Factory.create()
        callbackManager = manager
        LoginManager.getInstance().registerCallback(manager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                logger2.info("Facebook登录-SDK成功 uid(userId)=${result.accessToken.userId}")
                // The token login submits to the backend, so it runs on IO; cancel runs on Main,
                // and errors run on Default.
                CoroutineScope(Dispatchers.IO).launch {
                    TokenLoginLambda(result.accessToken, this@FacebookLoginTask)()
                }
            }

            override fun onCancel() {
                logger2.info("Facebook登录-用户取消")
                CoroutineScope(Dispatchers.Main).launch {
                    CancelLoginLambda(this@FacebookLoginTask)()
                }
            }

            override fun onError(error: FacebookException) {
                logger2.error("Facebook登录-SDK失败: ${error.message}", error)
                CoroutineScope(Dispatchers.Default).launch {
                    FacebookErrorLambda(this@FacebookLoginTask, error)()
                }
            }
        })
        // Registration comes first, so the result of this login already has a callback.
        LoginManager.getInstance().logIn(activity, listOf("public_profile"))
    }

    /**
     * 构建业务回传的用户信息：有后台用户时用其 openId 与后台 token，否则回退到 Facebook userId 与 token。
     */
    fun buildUserInfo(rsp: LoginRsp?, token: AccessToken): LoginUserInfo {
        val user = rsp?.user
        // A non-null user implies a non-null rsp, which is why rsp.token compiles here; the
        // fallback leaves name, logo, email and phone empty.
        return if (user != null) {
            LoginUserInfo(user.openId, rsp.token, token.userId, user.name, user.logo, user.email, user.phone)
        } else {
            LoginUserInfo(token.userId, token.token, token.userId, "", "", "", "")
        }
    }

    suspend fun handleFailure(error: Throwable) {
        // The listener is told on Main first; then the login and timeout jobs are cancelled, so
        // TimeOutLambda cannot report a timeout for a login that has already failed.
        withContext(Dispatchers.Main) {
            listener.onFailed(loginId, error)
        }
        cancelLoginJob()
        cancelTimeOutJob()
    }
}
