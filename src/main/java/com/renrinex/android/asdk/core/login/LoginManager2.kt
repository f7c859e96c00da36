/*
 * Holds shared login state and turns a Huawei account sign-in into a server login whose outcome is
 * handed back on the main thread. It is created once, and at that point it registers a
 * foreground/background listener. A sign-in flows through handleAuthResult, which uses fillGuest
 * and loadGuestAuth to add any cached guest credentials to the request. It then sends the outcome
 * to the success or failure handlers, with createBindError producing failure errors. The shared
 * state is stateHolder's login mode, task, isFetchingResult and the guest cache.
 * startFetchLoginResult reads them to restart polling for a pending result. getLoginMethods
 * filters loginMethods against the apps installed on the device.
 */
package com.renrinex.android.asdk.core.login

import android.content.Context
import android.content.pm.PackageInfo
import com.huawei.hms.support.account.result.AuthAccount
import com.renrinex.android.asdk.base.GuestBindConflictException
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogLauncher
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.login.task.StartFetchLambda
import com.renrinex.android.asdk.core.login.task.TimeOutLambda
import com.renrinex.android.asdk.core.manager.AppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

object LoginManager2 {

    internal val log = LoggerFactory.getLogger("loginLog|LoginManagerLog")
    /**
     * Gates hasLoginSuccess: a LoginSuccess mode counts only while this is true.
     */
    internal var isListening = false
    /**
     * Pending login task that startFetchLoginResult restarts; when null, that call does nothing
     * beyond its guards.
     */
    internal var task: LoginTask? = null
    /**
     * Guest uid and token come from loadGuestAuth; both must be non-empty for guest auth to count
     * as present.
     */
    internal var guestUid = ""
    internal var guestToken = ""
    /**
     * Set before the preferences are read, so they are read at most once per process, and later
     * calls reuse whatever the first read found, even if it found nothing.
     */
    internal var guestAuthLoaded = false

    init {
        // 注册前后台切换的监听
        val statusHandler = LoginStatusHandler()
        // The contains check keeps repeated registration from adding the same handler twice.
        AppLifecycleManager.apply {
            logger.info("addInListener callback len: {}. addIsBackgroundListen {}", foregroundListeners.size, statusHandler)
            if (!foregroundListeners.contains(statusHandler)) {
                foregroundListeners.add(statusHandler)
            }
        }
    }

    @JvmStatic
    fun getLoginMethods(): ArrayList<LoginMethod> {
        var loginMethods = ArrayList<LoginMethod>()
        this.loginMethods.forEach { m ->
            var isAdd = true
            if (m.type == LoginMethod.TYPE_APP) {
                val pkgName = m.package_name
                val verCode = m.version_code
                val app = ASDKManager.app
                if (app == null) isAdd = false
                else if (pkgName == null || pkgName.isEmpty()) isAdd = false
                else {
                    var info: PackageInfo? = null
                    try {
                        // getPackageInfo throws for a package that is not installed; the exception
                        // is swallowed and leaves info null, so the method is dropped.
                        info = app.packageManager.getPackageInfo(pkgName, 0)
                    } catch (e: Throwable) {
                    }
                    if (info == null) isAdd = false
                    else if (info.versionCode < verCode) isAdd = false
                }
            }
            if (isAdd) loginMethods.add(m)
        }
        if (loginMethods.size == 0) {
            log.warn("未获取到登录方式，使用本地的登录方式")
            loginMethods = LoginMethod.getLocalLoginMethodList()
        }
        return loginMethods
    }

    @JvmStatic
    fun hasLoginSuccess(): Boolean = isListening && stateHolder.value.loginMode is LoginSuccess

    internal val stateHolder = lazy { LoginConfig() }

    /**
     * Raw method list; getLoginMethods never filters it in place.
     */
    internal val loginMethods = ArrayList<LoginMethod>()

    internal val pendingResults = LinkedHashMap<String, Any>()

    /**
     * Set by startFetchLoginResult once it launches jobs; while true, further calls return
     * immediately.
     */
    internal var isFetchingResult = false
    private const val GUEST_AUTH_SP = "asdk_guest_auth"
    private const val GUEST_UID_KEY = "guest_uid_cipher"
    private const val GUEST_TOKEN_KEY = "guest_token_cipher"

    @JvmStatic
    fun fillGuest(req: LoginReq, targetType: Int): LoginReq {
        if (targetType == LoginMethod.TYPE_VISITOR) {
            log.info("游客转正-fillGuest: 目标为游客类型，不附带 guest 字段, account_type=$targetType")
            return req
        }
        if (!loadGuestAuth()) {
            log.info("游客转正-fillGuest: 无游客缓存，请求不附带 guest_uid/guest_token, targetType=$targetType, account_type=${req.account_type}")
            return req
        }
        log.info("游客转正-fillGuest: 已附带游客信息, targetType=$targetType, guestUid=$guestUid, guest_token_len=${guestToken.length}")
        return req.copy(guest_uid = guestUid, guest_token = guestToken)
    }

    @JvmStatic
    suspend fun handleAuthResult(loginActivity: LoginActivity, authAccount: AuthAccount, loginId: String, listener: LoginListener) {
        log.info("display name:" + authAccount.displayName)
        log.info("photo uri string:" + authAccount.avatarUriString)
        log.info("photo uri:" + authAccount.avatarUri)
        log.info("email:" + authAccount.email)
        log.info("openid:" + authAccount.openId)
        log.info("unionid:" + authAccount.unionId)
        // Only whether the token is present is logged, never its value; the same applies to the
        // authorization code below.
        log.info("getAccessToken:" + if (authAccount.accessToken.isNullOrEmpty()) "" else "***")
        log.info("getCountryCode:" + authAccount.countryCode)
        log.info("getServiceCountryCode:" + authAccount.serviceCountryCode)
        log.info("getGender:" + authAccount.gender)
        log.info("serverAuthCode:" + if (authAccount.authorizationCode.isNullOrEmpty()) "" else "***")
        log.info("carrierId:" + authAccount.carrierId)

        var t: Throwable? = null
        var loginResult: LoginRsp? = null
        try {
            // Guest fields are attached whenever guest auth is cached.
            val req = fillGuest(LoginReq(authAccount.openId, authAccount.authorizationCode, LoginMethod.TYPE_HUAWEI, ""), LoginMethod.TYPE_HUAWEI)
            loginResult = (ASDKManager.service as ApiServiceImpl).login(req)
        } catch (e: Throwable) {
            t = e
            log.debug("loginResult: fetch error, reason: " + e.message)
        }
        log.debug("loginResult_final : $loginResult")

        // Copying the vars into vals lets the when branches smart-cast them and capture them
        // safely inside the lambdas.
        val _t = t
        val _loginResult = loginResult
        when {
            _t != null -> CoroutineScope(Dispatchers.Main).launch { FailedLoginCoroutine(loginActivity, listener, loginId, Ref.ObjectRef<Throwable?>().apply { element = _t }).execute() }
            _loginResult == null -> CoroutineScope(Dispatchers.Main).launch { NullLoginResultCoroutine(loginActivity, listener, loginId).execute() }
            _loginResult.retcode != 0 -> CoroutineScope(Dispatchers.Main).launch { loginFailHandler(loginActivity, listener, loginId, _loginResult) }
            // Retcode 0 but no user is treated as a failure, which guarantees loginSuccessHandler
            // a non-null user.
            _loginResult.user == null -> CoroutineScope(Dispatchers.Main).launch { EmptyUserLoginLambda(loginActivity, listener, loginId)() }
            else -> CoroutineScope(Dispatchers.Main).launch { loginSuccessHandler(loginActivity, _loginResult, authAccount, listener, loginId) }
        }
    }

    @JvmStatic
    fun createBindError(retcode: Int, errmsg: String): Throwable {
        val hasGuest = loadGuestAuth()
        log.info("游客转正-bindError: retcode=$retcode, errmsg=$errmsg, hasGuestAuth=$hasGuest")

        // 0. 明确的绑定冲突 retcode 优先识别
        if (retcode == 20056) {
            log.info("游客转正-bindError: 使用 GuestBindConflictException (retcode=${retcode})")
            return GuestBindConflictException(ASDKManager.app.getString(R.string.e))
        }

        // 1. 有游客缓存时，按错误文案识别绑定冲突
        if (loadGuestAuth() && errmsg.isNotEmpty()) {
            // Lowercasing is for the English phrases; the Chinese phrase is matched on the
            // original text.
            val lower = errmsg.lowercase()
            if (errmsg.contains("已有数据") || lower.contains("already has data") ||
                lower.contains("bind conflict") || lower.contains("cannot bind")) {
                log.info("游客转正-bindError: 文案命中绑定冲突，使用 GuestBindConflictException")
                return GuestBindConflictException(ASDKManager.app.getString(R.string.e))
            }
        }

        return Throwable("loginResult.retcode:$retcode, msg:$errmsg")
    }

    @JvmStatic
    fun startFetchLoginResult() {
        log.info("----startFetchLoginResult----")
        val loginModeVal = stateHolder.value.loginMode
        if (loginModeVal !is LoggingLoginTask && loginModeVal !is LoginFail) {
            log.info("轮询查询登录结果的时候,没有登录任务.")
            return
        }
        if (isFetchingResult) {
            log.info("----isNowFetchingLoginResult--return----")
            return
        }
        val currentTask = task
        if (currentTask != null) {
            DialogLauncher.openDialog(ASDKManager.app, null)
            currentTask.cancelLoginJob()
            currentTask.cancelTimeOutJob()
            currentTask.loginJob = CoroutineScope(Dispatchers.IO).launch { StartFetchLambda(currentTask)() }
            currentTask.logger.info("start time out listener.")
            currentTask.timeOutJob = CoroutineScope(Dispatchers.IO).launch { TimeOutLambda(currentTask)() }
            isFetchingResult = true
        }
    }

    internal fun loadGuestAuth(): Boolean {
        // Both ciphertexts must be present and both decrypt to non-empty values, or nothing is
        // loaded. Any exception clears the stored guest auth and counts as no guest. The result is
        // read from the fields, so it reflects what the single load found.
        if (!guestAuthLoaded) {
            guestAuthLoaded = true
            val loaded = try {
            val prefs = ASDKManager.app.getSharedPreferences(GUEST_AUTH_SP, Context.MODE_PRIVATE)
            val cipherUid = prefs.getString(GUEST_UID_KEY, "") ?: ""
            val cipherToken = prefs.getString(GUEST_TOKEN_KEY, "") ?: ""
                if (cipherUid.isEmpty() || cipherToken.isEmpty()) null
                else {
                    val uid = GuestAuthCrypto.decrypt(cipherUid)
                    val token = GuestAuthCrypto.decrypt(cipherToken)
                    if (uid.isNotEmpty() && token.isNotEmpty()) uid to token else null
                }
            } catch (e: Throwable) {
                GuestAuthCrypto.clearGuestAuth()
                null
            }
            if (loaded != null) {
                guestUid = loaded.first
                guestToken = loaded.second
            }
        }
        return guestUid.isNotEmpty() && guestToken.isNotEmpty()
    }

}
