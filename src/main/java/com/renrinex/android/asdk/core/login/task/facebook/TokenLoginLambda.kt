/*
 * Sends a Facebook token login to the server and hands the outcome to the other lambdas in this
 * package. The request is built from the token's user id and token string, passed through
 * LoginManager2.fillGuest, logged, and sent with ApiServiceImpl.login. The response goes to
 * LoginResponseLambda, and any exception thrown while building or sending goes to
 * ExceptionFallbackLambda, each in a new coroutine on Dispatchers.Default.
 */
package com.renrinex.android.asdk.core.login.task.facebook

import com.facebook.AccessToken
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
     * 用 AccessToken 构造 Facebook 的 LoginReq，经 LoginManager2.fillGuest 填入 guest_uid/guest_token，
     * 记录日志后通过 ApiServiceImpl.login 发请求，结果交给 [LoginResponseLambda] 处理；
     * 出现异常时记录日志并交给 [ExceptionFallbackLambda]。
     */
class TokenLoginLambda(
    private val token: AccessToken, // 本次登录/绑定使用的 AccessToken
    private val task: FacebookLoginTask, // 所属任务
) {
    suspend operator fun invoke() {
        try {
            // Only the request returned by fillGuest is used afterwards, so its guest fields
            // decide both the log text and the flag passed on.
            val loginReq = LoginManager2.fillGuest(
                LoginReq(
                    token.userId, // id
                    token.token,
                    LoginMethod.TYPE_FACEBOOK,
                    "",
                ),
                LoginMethod.TYPE_FACEBOOK,
            ) // 填入guest_uid/guest_token
            // A non-empty guest_uid gives 1 and an empty one gives 0. For example, a guest_uid of
            // length 8 yields 1, and that value becomes lineConvert for the response handler.
            val guestLength = if (loginReq.guest_uid.length > 0) 1 else 0 // 是否 guest 模式
            if (guestLength != 0) {
                // Only the lengths of guest_uid and guest_token are logged, not their values.
                task.logger2.info(
                    "Facebook转正登录-getLoginResultByToken: loginId=${task.loginId}, " +
                        "account_type=${loginReq.account_type}, uid(account_id)=${loginReq.account_id}, " +
                        "guest_uid_len=${loginReq.guest_uid.length}, guest_token_len=${loginReq.guest_token.length}",
                )
            } else {
                task.logger2.info(
                    "Facebook登录-getLoginResultByToken: loginId=${task.loginId}, " +
                        "account_type=${loginReq.account_type}, uid(account_id)=${loginReq.account_id}, " +
                        "无 guest 字段",
                )
            }
            // The cast expects ASDKManager.service to be an ApiServiceImpl; any other type throws
            // ClassCastException, which the catch below handles.
            val response = (ASDKManager.service as ApiServiceImpl).login(loginReq)
            // The response is handled in a separate coroutine, so invoke returns without waiting
            // for it, and an exception thrown while handling it is not caught by this try.
            CoroutineScope(Dispatchers.Default).launch { // CoroutineScope
                LoginResponseLambda(
                    response,
                    guestLength != 0,
                    task,
                    token,
                ).invoke()
            }

        } catch (exception: Exception) {
            // Here the log wording comes from loadGuestAuth rather than guest_uid, since loginReq
            // may not exist yet when the exception was thrown.
            if (LoginManager2.loadGuestAuth()) {
                task.logger2.error("Facebook转正登录-请求异常: ${exception.message}", exception)
            } else {
                task.logger2.error("提交Facebook登录请求异常: ${exception.message}", exception)
            }
            CoroutineScope(Dispatchers.Default).launch {
                ExceptionFallbackLambda(task, exception).invoke()
            }
        }
    }
}
