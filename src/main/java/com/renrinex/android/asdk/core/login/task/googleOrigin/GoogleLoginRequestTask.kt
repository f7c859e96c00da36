/*
 * Sends a Google ID token to the backend login call and routes the outcome back to the owning
 * GoogleOriginLoginTask. The request is built, passed through LoginManager2.fillGuest, logged and
 * then sent by a suspending call. The response is handled in a new coroutine on
 * Dispatchers.Default. A usable response goes to loginTask.listener.onSucceed, while server errors
 * and exceptions caught around the request go to loginTask.reportFailure. Whether guest fields are
 * present changes only the log wording, never which callback runs.
 */
package com.renrinex.android.asdk.core.login.task.googleOrigin

import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleLoginRequestTask(
    private val accountId: String,
    private val idToken: String,
    private val loginTask: GoogleOriginLoginTask,
) {
    suspend fun run() {
        try {
            val loginReq = LoginReq(
                accountId,
                idToken,
                LoginMethod.TYPE_GOOGLE_ORIGIN,
                "",
            )

            // From here on only the returned request is used: its guest_uid sets hasGuest, and it
            // is what login receives.
            val loginReqFinal = LoginManager2.fillGuest(loginReq, LoginMethod.TYPE_GOOGLE_ORIGIN)

            // 日志打印：输出 account_type、uid、guest 等字段
            val hasGuest = loginReqFinal.guest_uid.isNotEmpty()
            // For a guest request only the lengths of guest_uid and guest_token are logged, not
            // their values.
            if (hasGuest) {
                loginTask.logger.info(
                    "Google转正登录-getLoginResultByToken: loginId=${loginTask.loginId}, " +
                        "account_type=${loginReqFinal.account_type}, " +
                        "uid(account_id)=${loginReqFinal.account_id}, " +
                        "guest_uid_len=${loginReqFinal.guest_uid.length}, " +
                        "guest_token_len=${loginReqFinal.guest_token.length}",
                )
            } else {
                loginTask.logger.info(
                    "Google登录-getLoginResultByToken: loginId=${loginTask.loginId}, " +
                        "account_type=${loginReqFinal.account_type}, " +
                        "uid(account_id)=${loginReqFinal.account_id}, " +
                        "无 guest 字段",
                )
            }

            // A failed cast or a throwing login call ends up in the catch below and is reported as
            // a failure.
            val rsp = (ASDKManager.service as ApiServiceImpl).login(loginReqFinal)

            // Handling runs in a fresh scope on Dispatchers.Default, so run returns without
            // waiting for onSucceed or reportFailure.
            CoroutineScope(Dispatchers.Default).launch {
                if (rsp.retcode == 0 && rsp.user != null) {
                    if (hasGuest) {
                        loginTask.logger.info("Google转正登录-请求提交成功, uid(accountId)=$accountId, openId=${rsp.user.openId}, " +
                            "获得完整用户信息(与 LINE/Facebook 转正流程一致)")
                    } else {
                        loginTask.logger.info(
                            "google 登录请求提交成功, uid(accountId)=$accountId, openId=${rsp.user.openId}",
                        )
                    }
                    loginTask.listener.onSucceed(
                        loginTask.loginId,
                        loginTask.buildUserInfo(accountId, rsp.user, rsp.token),
                    )
                } else if (rsp.retcode == 0) {
                    if (hasGuest) {
                        loginTask.logger.warn("Google转正登录-retcode=0 但 user 为空")
                    } else {
                        loginTask.logger.error("google 登录请求成功, 但是user为空")
                    }
                    // retcode 0 still counts as success when user is null; buildUserInfo then gets
                    // null for the user but keeps the token.
                    loginTask.listener.onSucceed(
                        loginTask.loginId,
                        loginTask.buildUserInfo(accountId, null, rsp.token),
                    )
                } else {
                    if (hasGuest) {
                        loginTask.logger.error(
                            "Google转正登录-服务端失败 retcode=${rsp.retcode}, errmsg=${rsp.errmsg}",
                        )
                    } else {
                        loginTask.logger.error("google 登录请求提交失败: retcode=${rsp.retcode}, errmsg=${rsp.errmsg}")
                    }
                    // Any nonzero retcode, together with errmsg, is turned into an error by
                    // createBindError, which fails the login.
                    val err =
                        LoginManager2.createBindError(rsp.retcode, rsp.errmsg)
                    loginTask.reportFailure(err)
                }
            }
        } catch (ex: Exception) {
            // hasGuest is out of scope inside the catch, so loadGuestAuth picks the log prefix
            // instead.
            if (LoginManager2.loadGuestAuth()) {
                loginTask.logger.error("Google转正登录-请求异常: ${ex.message}", ex)
            } else {
                loginTask.logger.error("提交Google登录请求异常: ${ex.message}", ex)
            }
            // The caught exception itself is passed on unwrapped.
            loginTask.reportFailure(ex)
        }
    }
}
