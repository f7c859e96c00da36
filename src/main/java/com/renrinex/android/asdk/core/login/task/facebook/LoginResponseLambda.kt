/*
 * Turns the server's login response into the task's outcome: a zero retcode always reports success
 * to the listener, and any other retcode becomes a failure. lineConvert is true when the request
 * carried a guest uid, and it only changes the log text and level. The task supplies the logger,
 * loginId, listener and user-info builder.
 */
package com.renrinex.android.asdk.core.login.task.facebook

import com.facebook.AccessToken
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.net.entity.LoginRsp

/**
     * 服务端响应处理：retcode=0 时回调 onSucceed（user 为空时传 null 构建用户信息），
     * 失败时经 LoginManager2.createBindError(retcode, errmsg) 构建异常并交 handleFailure。
     */
class LoginResponseLambda(
    private val rsp: LoginRsp,     // 服务器响应
    private val lineConvert: Boolean, // 是否转正登录（请求带 guest 字段），只影响日志内容
    private val task: FacebookLoginTask, // 提供 logger2 / loginId / listener
    private val token: AccessToken, // 用于 buildUserInfo(rsp, token)
) {

    suspend operator fun invoke() {
        // Success needs both retcode 0 and a non-null user; the early return keeps the later
        // branches from also running.
        if (rsp.retcode == 0 && rsp.user != null) {
            if (lineConvert) {
                task.logger2.info(
                    "Facebook转正登录-请求提交成功, uid(userId)=${token.userId}, " +
                        "openId=${rsp.user?.openId}, 获得完整用户信息(与 LINE 转正流程一致)",
                )
            } else {
                task.logger2.info(
                    "Facebook登录-服务端成功 retcode=0, uid(userId)=${token.userId}, " +
                        "openId=${rsp.user?.openId}",
                )
            }
            task.listener.onSucceed(task.loginId, task.buildUserInfo(rsp, token))
            return
        }
        // With retcode 0 but no user, success is still reported, and buildUserInfo receives null
        // in place of the response alongside the token.
        if (rsp.retcode == 0) {
            if (lineConvert) {
                task.logger2.warn("Facebook转正登录-retcode=0 但 user 为空")
            } else {
                task.logger2.error("Facebook登录请求成功, 但是user为空")
            }
            task.listener.onSucceed(task.loginId, task.buildUserInfo(null, token))
        } else {
            if (lineConvert) {
                task.logger2.error(
                    "Facebook转正登录-服务端失败 retcode=${rsp.retcode}, errmsg=${rsp.errmsg}",
                )
            } else {
                task.logger2.error(
                    "Facebook登录请求提交失败: retcode=${rsp.retcode}, errmsg=${rsp.errmsg}",
                )
            }
            // Any non-zero retcode, negative ones included, is turned by createBindError, together
            // with the message, into the exception that goes to handleFailure.
            val bindError = LoginManager2.createBindError(rsp.retcode, rsp.errmsg)
            task.handleFailure(bindError)
        }
    }
}
