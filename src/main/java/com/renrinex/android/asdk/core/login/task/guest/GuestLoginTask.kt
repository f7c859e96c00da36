/*
 * Runs a guest login once the login activity is shown. On an IO coroutine it gathers the Android
 * ID, the signature SHA-1 and an HDID from DeviceFingerprintSDK, builds a visitor LoginReq and
 * calls ApiServiceImpl.login. A retcode of 0 switches to the main thread, stores the uid and token
 * in LoginManager2 and GuestAuthCrypto, then reports a LoginUserInfo to the listener. Other
 * retcodes and thrown errors go to notifyFailure. fetchHdid can hold back the request for up to
 * nine seconds while it polls for an HDID.
 */
package com.renrinex.android.asdk.core.login.task.guest

import com.dallevex.security.DeviceFingerprintSDK
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.GuestAuthCrypto
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 游客登录任务：以本机设备 ID、安装包签名与 HDID 发起游客登录请求。
 *
 * 成功时：
 * - `openId` ← `user.openId` 若非空则用之，否则回退本机设备 ID。
 * - `openId` 与响应根级 `token` 写入内存，并通过 [GuestAuthCrypto] 保存。
 * - `user.name` 缺省为 "Guest"，`logo` / `email` / `phone` 缺省为空串，组装为 [LoginUserInfo] 回调。
 */
class GuestLoginTask(
    loginId: String,
    type: LoginMethod,
    listener: LoginListenerProxy
) : LoginTask(loginId, type, listener) {

    /**
     * Every log message from this task is written under this tag.
     */
    val logger4: Logger2 = LoggerFactory.getLogger("loginLog|GuestLoginTaskLog")

    /**
     * The coroutine scope created here has no link to the activity, so the request keeps running
     * if the activity goes away.
     */
    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        CoroutineScope(Dispatchers.IO).launch {
            // Any exception thrown while building or sending the request ends up in onFailure,
            // including from the cast of ASDKManager.service or from a null Android ID at the !!
            // below.
            runCatching {
                val deviceId = AppSignatureUtils.getAndroidId(ASDKManager.app)
                // 安装包签名
                val signatureHash = AppSignatureUtils.getSignatureSha1().orEmpty()
                // HDID 获取流程: 调 SDK 获取, 未就绪则重试
                val hdid = fetchHdid()

                val loginReq = LoginReq(
                    account_id = deviceId!!,
                    auth_token = signatureHash,
                    account_type = LoginMethod.TYPE_VISITOR,
                    ext_data = "device_guest",
                    hdid = hdid
                )
                // 记录 hdid 长度, 不打印完整值
                logger4.info("游客登录-提交请求: hdid_len=${hdid.length}")
                (ASDKManager.service as ApiServiceImpl).login(loginReq)
            }.onSuccess { rsp ->
                logger4.info("游客登录-后台完整返回: $rsp")
                // The success handling and the business-failure callback run on the main
                // dispatcher.
                withContext(Dispatchers.Main) {
                    if (rsp.retcode == 0) {
                        val name = rsp.user?.name ?: "Guest"
                        val logo = rsp.user?.logo ?: ""
                        val email = rsp.user?.email ?: ""
                        val phone = rsp.user?.phone ?: ""
                        // openId 优先取服务端返回值, 否则回退设备 ID
                        val guestOpenIdRaw = rsp.user?.openId?.takeIf { it.isNotEmpty() }
                        val openId = guestOpenIdRaw ?: AppSignatureUtils.getAndroidId(ASDKManager.app)
                        // This label is used only in the log line below.
                        val guestIdSource = if (guestOpenIdRaw.isNullOrEmpty()) "device-fallback" else "server_user_openId"
                        val token = rsp.token

                        logger4.info(
                            "游客登录-成功, guestIdSource=$guestIdSource, guestId=$openId, guest_token_len=${token.length}"
                        )

                        // The !! throws if both the server openId and the fallback Android ID are
                        // null.
                        val uid = openId!!
                        // 写入内存与 GuestAuthCrypto 持久化表
                        LoginManager2.run {
                            // Memory and persistent storage get the same uid and token pair, and
                            // guestAuthLoaded is set only after both fields are filled.
                            guestUid = uid
                            guestToken = token
                            guestAuthLoaded = true
                            GuestAuthCrypto.saveGuestAuth(uid, token)
                        }

                        val uInfo = LoginUserInfo(
                            openId = uid,
                            accessToken = token,
                            unionId = uid,
                            name = name,
                            logo = logo,
                            email = email,
                            phone = phone
                        )
                        // The same uid is used as both openId and unionId, and the response token
                        // is the accessToken.
                        listener.onSucceed(loginId, uInfo)
                    } else {
                        // 业务失败
                        logger4.warn(
                            "游客登录-业务失败, retcode=${rsp.retcode}, errmsg=${rsp.errmsg}"
                        )
                        // A non-zero retcode becomes an Exception carrying the server errmsg.
                        notifyFailure(Exception("guest login failed: ${rsp.errmsg}"))
                    }
                }
            }.onFailure { e ->
                logger4.error("游客登录-异常: ${e.message}", e)
                // Unlike the business-failure branch, this call runs on the IO dispatcher and not
                // on the main thread.
                notifyFailure(e)
            }
        }
    }

    /**
     * 从 [DeviceFingerprintSDK] 获取 HDID; 未就绪则每 3s 重试, 最多重试 3 次
     *
     * - 多次重试后仍为空不影响继续发请求, 仅记录日志
     */
    private suspend fun fetchHdid(): String {
        val sdk = DeviceFingerprintSDK.getInstance()
        val retryDelay = 3000L
        val maxRetries = 3
        var retryCount = 0
        // The first attempt is immediate. With maxRetries 3 and a 3000 ms delay, the loop makes at
        // most four getHDID calls in total and waits at most 9000 ms.
        var hdid: String? = sdk.getHDID()
        // The loop exits as soon as getHDID returns a non-empty value.
        while ((hdid.isNullOrEmpty()) && retryCount < maxRetries) {
            delay(retryDelay)
            retryCount++
            hdid = sdk.getHDID()
        }
        if (hdid.isNullOrEmpty()) {
            logger4.warn("游客登录-获取HDID失败, 重试${maxRetries}次后仍为空, 降级为空串继续请求")
        }
        // A null HDID becomes an empty string, so the request is still sent and only its length is
        // logged.
        return hdid ?: ""
    }
}
