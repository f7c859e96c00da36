/*
 * Builds a token-type LINE login request from the owner's login ID and the LINE user ID, fills in
 * guest fields through LoginManager2, and sends it with ApiServiceImpl.login. The response is
 * handled on the main dispatcher. A non-null user gives full user info, a zero retcode without a
 * user still succeeds, and any other retcode becomes a bind error. Any exception thrown while
 * building or sending the request is logged and reported as a failure.
 */
package com.renrinex.android.asdk.core.login.task.line

import com.linecorp.linesdk.LineProfile
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * LINE Token 登录请求任务
 * 向 SDK 后端提交 LINE 登录请求
 */
internal class LineTokenLoginTask(
    private val owner: LineLoginTask,
    private val lineUserId: String,
    private val profile: LineProfile
) {

    suspend fun execute() {
        try {
            val baseReq = LoginReq(
                owner.loginId,
                lineUserId,
                LoginMethod.TYPE_LINE,
                "token"
            )

            // The logging and the login call below use the request returned here, not baseReq.
            val req = LoginManager2.fillGuest(baseReq, LoginMethod.TYPE_LINE)
            owner.logger6.info("LINE登录-getLoginResultByToken: loginId=${owner.loginId}, " +
                    "account_type=${req.account_type}, uid(account_id)=${req.account_id}, " +
                    "guest_uid_len=${req.guest_uid.length}")

            // If the service is some other implementation, this cast throws, and the catch below
            // reports that as a login failure.
            val response = (ASDKManager.service as ApiServiceImpl).login(req)

            CoroutineScope(Dispatchers.Main).launch {
                if (response.retcode == 0 && response.user != null) {
                    owner.logger6.info("LINE登录请求提交成功, uid(userId)=${profile.userId}, openId=${response.user?.openId}")
                    owner.listener.onSucceed(owner.loginId, owner.buildUserInfo(response, profile, lineUserId))
                } else if (response.retcode == 0) {
                    owner.logger6.warn("LINE登录请求成功但 user 为空, uid(userId)=${profile.userId}")
                    owner.listener.onSucceed(owner.loginId, owner.buildUserInfo(null, profile, lineUserId))
                } else {
                    val exception = LoginManager2.createBindError(response.retcode, response.errmsg)
                    owner.reportFailure(exception)
                }
            }
        } catch (e: Exception) {
            owner.logger6.error("提交LINE登录请求异常: ${e.message}", e)
            CoroutineScope(Dispatchers.Main).launch {
                owner.reportFailure(e)
            }
        }
    }

}
