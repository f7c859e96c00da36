/*
 * Runs a LINE login once the login activity is shown. A channel ID is taken from the backend
 * extras or, failing that, from manifest meta-data, and then the LINE SDK login screen is started
 * for the profile scope. A missing channel ID, or any exception while starting, is passed to
 * failure handling on an IO coroutine. submitLogin takes the LINE profile and access token and
 * hands them to LineTokenLoginTask, or to MissingCredentialsTask when both are empty.
 * reportFailure tells the listener on the main thread and cancels the task's jobs, and
 * buildUserInfo merges the backend reply with the LINE profile.
 */
package com.renrinex.android.asdk.core.login.task.line

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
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
 * LINE登录流程
 */
class LineLoginTask(loginId: String, type: LoginMethod, listener: LoginListenerProxy): LoginTask(loginId, type, listener) {
    /**
     * Internal so other classes in this module can log under the same tag.
     */
    internal val logger6: Logger2 = LoggerFactory.getLogger("loginLog|LineTaskLog")

    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        logger6.info("开始LINE登录")
        try {
            startLineLogin(activity)
        } catch (e: Exception) {
            logger6.error("LINE登录启动失败: ${e.message}", e)
            CoroutineScope(Dispatchers.IO).launch {
                reportFailure(e)
            }
        }
    }

    /**
     * 启动LINE登录流程
     */
    private fun startLineLogin(activity: LoginActivity) {
        try {
            // 获取channelId，优先从extras中获取，其次从元数据中获取
            val channelId = resolveChannelId(activity)
            // resolveChannelId returns an empty string when neither source has an ID or the lookup
            // throws; in that case ChannelIdMissingTask runs and no login screen opens.
            if (channelId.isEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    ChannelIdMissingTask(this@LineLoginTask).execute()
                }
                return
            }

            logger6.info("启动LINE登录流程")
            // 启动LINE登录 Activity
            val loginIntent: Intent = LineLoginApi.getLoginIntent(
                activity,
                channelId,
                LineAuthenticationParams.Builder()
                    .scopes(listOf(Scope.PROFILE))
                    .build()
            )
            logger6.info("获取LINE登录Intent成功，准备启动登录Activity，requestCode=1001")
            // The LINE result reaches the activity's onActivityResult with requestCode 1001.
            activity.startActivityForResult(loginIntent, 1001) // LINE 登录 requestCode
        } catch (e: Exception) {
            logger6.error("启动LINE登录异常: ${e.message}", e)
            CoroutineScope(Dispatchers.IO).launch {
                reportFailure(e)
            }
        }
    }

    /**
     * 获取LINE 渠道ID
     * 优先使用后台下发的 extras 中的 client_id；若缺失则从清单 meta-data 读取 jp.line.sdk.ChannelId
     */
    private fun resolveChannelId(activity: LoginActivity): String {
        // 1) 优先使用后台透传的 client_id
        val extras = this.loginMethod.extras
        val cid = extras["client_id"]
        logger6.info("LINE渠道ID-后台extras client_id: ${cid ?: "null"}")
        // A missing key gives null; both null and an empty string fall through to the manifest
        // lookup.
        if (!cid.isNullOrEmpty()) {
            return cid
        }
        return try {
            // 2) 回退到清单 meta-data（jp.line.sdk.ChannelId）
            val app = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val metaData: Bundle? = app.metaData
            val metaId = metaData?.getString("jp.line.sdk.ChannelId")
            val result = metaId ?: ""
            if (result.isNotEmpty()) {
                logger6.info("从AndroidManifest.xml中获取到LINE Channel ID: $result")
            }
            result
        } catch (e: Exception) {
            logger6.error("获取LINE Channel ID失败: ${e.message}", e)
            ""
        }
    }


    /**
     * 提交登录请求
     */
    fun submitLogin(lineProfile: LineProfile, accessToken: String) {
        // Login is refused only when both values are empty; if just one is empty, the request
        // still goes to LineTokenLoginTask.
        if (lineProfile.userId.isEmpty() && accessToken.isEmpty()) {
            logger6.error("LINE用户ID、Access Token为空")
            CoroutineScope(Dispatchers.IO).launch {
                MissingCredentialsTask(this@LineLoginTask).execute()
            }
            return
        }
        logger6.info("LINE登录成功，提交登录请求: uid(userId)=${lineProfile.userId}")
        // LINE登录成功，使用 access token 进行后台登录
        CoroutineScope(Dispatchers.IO).launch {
            LineTokenLoginTask(this@LineLoginTask, accessToken, lineProfile).execute()
        }
    }

    /**
     * 报告登录失败
     */
    internal suspend fun reportFailure(throwable: Throwable) {
        // The listener is notified on the main thread first; the login and timeout jobs are
        // cancelled afterwards on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            listener.onFailed(loginId, throwable)
        }
        cancelLoginJob()
        cancelTimeOutJob()
    }

    /**
     * 构建业务回传的用户信息，优先使用后台返回的用户信息；
     * 若缺失则回退到 LINE Profile 的 userId 作为 uid/openId。
     */
    internal fun buildUserInfo(
        rsp: LoginRsp?,
        lineProfile: LineProfile,
        accessToken: String?
    ): LoginUserInfo {
        // With a backend user, openId, token and the profile fields come from rsp, while unionId
        // stays the LINE userId. Otherwise, for example, userId U1 and a null token give openId
        // U1, unionId U1, an empty accessToken and blank profile fields.
        return if (rsp?.user != null) {
            logger6.info("LINE登录-回传业务用户信息 uid(unionId)=${lineProfile.userId}, openId=${rsp.user.openId}")
            LoginUserInfo(
                openId = rsp.user.openId,
                accessToken = rsp.token,
                unionId = lineProfile.userId,
                name = rsp.user.name,
                logo = rsp.user.logo,
                email = rsp.user.email,
                phone = rsp.user.phone
            )
        } else {
            logger6.info("LINE登录-回传业务用户信息(兜底) uid(unionId)=${lineProfile.userId}, openId=${lineProfile.userId}")
            LoginUserInfo(
                openId = lineProfile.userId,
                accessToken = accessToken ?: "",
                unionId = lineProfile.userId,
                name = "",
                logo = "",
                email = "",
                phone = ""
            )
        }
    }
}
