/*
 * Runs a Google sign-in with the Credential Manager once the login activity is shown. It first
 * checks Google Play services, then reads the server client id from the login method's extras. It
 * then requests a Google ID token credential on an IO coroutine and hands the account id and ID
 * token to GoogleLoginRequestTask, together with this task. Failures go through reportFailure,
 * which notifies the listener on the main thread and then cancels the login and timeout jobs; a
 * user cancellation goes to cancelLogin instead.
 */
package com.renrinex.android.asdk.core.login.task.googleOrigin

import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.renrinex.android.asdk.base.CancelLoginException
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.UserInfo
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Google登录方式 - 原有登录 服务
 */
class GoogleOriginLoginTask(loginId: String, type: LoginMethod, listener: LoginListenerProxy) :
    LoginTask(loginId, type, listener) {

    private val logger3 = LoggerFactory.getLogger("loginLog|GoogleOriginTaskLog")

    /**
     * 构建用户信息（统一处理逻辑）
     * @param uid 用户唯一标识
     * @param userInfo 用户详细信息
     * @param accountId Google账户ID
     * @return LoginUserInfo 构建好的用户信息对象
     */
    internal fun buildUserInfo(uid: String, userInfo: UserInfo?, accountId: String): LoginUserInfo {
        // The result is built only from the three arguments; no state of this task is read apart
        // from the logger.
        logger3.info("Google登录-回传业务用户信息 uid(unionId)=${uid}, openId=${userInfo?.openId ?: ""}")
        
        // Field mapping: openId from the server user, accessToken from the third argument (the
        // server token), unionId from uid. Missing UserInfo fields become empty strings, so a null
        // userInfo still gives a complete object with empty openId, name and contact fields.
        return LoginUserInfo(
            openId = userInfo?.openId ?: "",                   // 业务openId
            accessToken = accountId,                   // 后台token
            unionId = uid,                             // Google账户ID
            name = userInfo?.name ?: "",                       // 昵称
            logo = userInfo?.logo ?: "",                       // 头像
            email = userInfo?.email ?: "",                     // 邮箱
            phone = userInfo?.phone ?: ""                      // 电话
        )
    }

    /**
     * 统一的失败处理方法
     * @param exception 失败原因
     */
    internal suspend fun reportFailure(exception: Throwable) {
        // The listener is always called on the main thread, and the job cancellation below runs
        // only after that call returns. Because this is a suspend function, every non-suspend
        // caller in this class launches it in a new IO coroutine.
        withContext(Dispatchers.Main) {
            listener.onFailed(loginId, exception)
        }
        cancelLoginJob()
        cancelTimeOutJob()
    }

    /**
     * Calls super first, then starts the sign-in. A guest-upgrade session only adds a log line; it
     * takes the same path as a normal login.
     */
    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        logger3.info("Google登录-开始 loginId=$loginId, method_id=${loginMethod.method_id}, type=${loginMethod.type}, guestAuth=${LoginManager2.loadGuestAuth()}, guestSession=${LoginManager2.hasLoginSuccess()}")
        
        // 转正登录处理
        if (LoginManager2.loadGuestAuth()) {
            logger3.info("Google转正登录-进入绑定流程(参考 LINE/Facebook): loginId=$loginId, guestSession=${LoginManager2.hasLoginSuccess()}")
        }
        
        // This catches only exceptions thrown synchronously by handleSignIn. Examples are a failed
        // Play services check call or a non-String client_id failing the cast. Errors inside the
        // coroutine that handleSignIn launches are handled there.
        try {
            handleSignIn(activity)
        } catch (e: Exception) {
            logger3.error("Google登录启动失败: ${e.message}", e)
            CoroutineScope(Dispatchers.IO).launch {
                reportFailure(e)
            }
        }
    }

    /**
     * 处理获取到的凭证
     */
    private fun handleCredential(credential: Credential) {
        // Only a CustomCredential whose type is the Google ID token type is accepted. Any other
        // credential ends in a failure saying the credential type is wrong.
        if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            val idToken = googleIdTokenCredential.idToken
            val accountId = googleIdTokenCredential.id
            logger3.info("成功获取Google凭证: accountId=$accountId")

            // A null or empty ID token fails here without sending any login request.
            if (!idToken.isNullOrEmpty()) {
                logger3.info("Google登录成功，提交登录请求: uid(accountId)=$accountId")
                
                // 使用IO协程启动登录任务
                CoroutineScope(Dispatchers.IO).launch {
                    // The request task gets this instance so it can report back through it; it
                    // runs on its own IO coroutine, separate from the one that fetched the
                    // credential.
                    GoogleLoginRequestTask(accountId, idToken, this@GoogleOriginLoginTask).run()
                }
            } else {
                logger3.error("Google ID Token为空")
                // 使用IO协程处理失败情况
                CoroutineScope(Dispatchers.IO).launch {
                    reportFailure(Exception("Google ID Token为空"))
                }
            }
        } else {
            logger3.warn("Credential is not of type Google ID!")
            // 使用IO协程处理失败情况
            CoroutineScope(Dispatchers.IO).launch {
                reportFailure(Exception("获取到的凭证类型不正确"))
            }
        }
    }

    private fun handleSignIn(activity: LoginActivity) {
        logger3.debug("------start----handleSignIn--1--检查Google Play服务")
        
        // 检查Google Play服务是否可用
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        logger3.debug("------Google Play服务状态码: $resultCode")
        
        // Any status other than SUCCESS stops the flow here. No credential request is built, and
        // the outcome is handed to PlayServicesUnavailableTask on the main thread.
        if (resultCode != ConnectionResult.SUCCESS) {
            logger3.error("Google Play服务不可用，错误码: $resultCode")
            
            // 显示错误对话框
            val errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 9001)
            // getErrorDialog can return null, so a dialog is shown only when one is available; the
            // failure task runs either way.
            errorDialog?.show()
            
            // 使用主线程协程处理失败情况
            CoroutineScope(Dispatchers.Main).launch {
                PlayServicesUnavailableTask(this@GoogleOriginLoginTask, resultCode).run()
            }
            return
        }
        
        logger3.debug("------创建Google登录请求")
        // The cast throws if extras holds a non-String value under client_id. A missing value
        // gives null, and null or empty is handed to EmptyServerClientIdTask.
        val serverClientId: String? = loginMethod.extras["client_id"] as String?
        if (serverClientId.isNullOrEmpty()) {
            // 使用主线程协程处理失败情况
            CoroutineScope(Dispatchers.Main).launch {
                EmptyServerClientIdTask(this@GoogleOriginLoginTask).run()
            }
            return
        }
        logger3.info("startGoogleSignIn, ${"serverClientId"}: $serverClientId")
        // Passing false to setFilterByAuthorizedAccounts lets every Google account on the device
        // be offered, not just accounts that have authorized before. The nonce is a fresh random
        // UUID for each attempt.
        val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId(serverClientId)
            .setFilterByAuthorizedAccounts(false)
            .setNonce(UUID.randomUUID().toString())
            .build()

        val signInRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        logger3.debug("------获取CredentialManager")
        val credentialManager = CredentialManager.create(activity)
        
        // 使用IO协程获取凭证
        CoroutineScope(Dispatchers.IO).launch {
            try {
                logger3.debug("------开始获取凭证")
                // getCredential suspends on the IO dispatcher while the system account picker is
                // shown over the activity.
                val result = credentialManager.getCredential(
                    request = signInRequest,
                    context = activity
                )
                
                logger3.debug("------成功获取凭证")
                // handleCredential runs on this IO coroutine and starts its own coroutines for the
                // server request or the failure report.
                handleCredential(result.credential)
                
            } catch (e: Exception) {
                logger3.error("------登录过程异常", e)
                
                // Absence of any usable credential is reported as a failure. Its multi-line
                // message lists the device account, SHA fingerprint and Cloud Console setup as
                // things to check.
                if (e is NoCredentialException) {
                    logger3.error("------无可用凭证异常")
                    logger3.error("------可能原因:")
                    logger3.error("------1. 设备未登录Google账户")
                    logger3.error("------2. 用户拒绝了授权")
                    logger3.error("------3. SHA指纹不匹配")
                    logger3.error("------4. Google Cloud Console配置错误")
                    
                    reportFailure(Exception("无法获取Google登录凭证。请确保：\n" +
                            "1. 设备已登录Google账户\n" +
                            "2. SHA指纹配置正确\n" +
                            "3. Google Cloud Console配置正确"))
                    
                } else if (e is GetCredentialCancellationException) {
                    // A cancellation is not reported as a failure. cancelLogin is called on the
                    // main thread with a CancelLoginException instead.
                    logger3.debug("------用户取消了登录")
                    // 在主线程中处理取消登录
                    CoroutineScope(Dispatchers.Main).launch {
                        cancelLogin(CancelLoginException("用户取消了Google登录"))
                    }
                } else {
                    logger3.error("------其他错误: ${e.message}")
                    e.printStackTrace()
                    
                    // Every other exception is wrapped in a new Exception that keeps only its
                    // message, prefixed with the Google login failure text.
                    reportFailure(Exception("Google登录失败: ${e.message}"))
                }
            }
        }
    }

}
