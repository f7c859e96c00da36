/*
 * Acts as the single process-wide entry point of the payment SDK. init returns early in any
 * process whose name differs from the package, and otherwise sets up logging, diagnosis, crash and
 * event reporting, then builds the purchase database and starts an init coroutine that fetches and
 * instantiates pay channels. Login hands a wrapped listener to LoginActivity and reports start and
 * result events, while product and purchase calls run on IO coroutines and wait for the init job
 * before touching channels. A purchase goes through input checks, channel selection, server order
 * creation and channel.pay, is saved in the Room store, and is then either verified with retries
 * or confirmed and polled until the server reports a final status. State such as channelHolder's
 * current channel, the paying and logining flags, lastOrderId and the polling limits lives on this
 * object and is shared by every flow, so init has to run first: getAppId throws
 * ASDKNotInitializedException until it has.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import androidx.room.Room
import com.tencent.qqlive.module.videoreport.VideoReport
import com.tencent.qqlive.module.videoreport.constants.ClickPolicy
import com.tencent.qqlive.module.videoreport.constants.EndExposurePolicy
import com.tencent.qqlive.module.videoreport.constants.ExposurePolicy
import com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent
import com.tencent.bugly.library.Bugly
import com.tencent.tddiag.TDDiag
import com.tencent.tddiag.TDDiagConfig
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.GuestPurchaseNotAllowedException
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.OrderAlreadyExistException
import com.renrinex.android.asdk.base.OrderCreateFailedException
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PayChannelCreateFailed
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.PayChannelsNotFoundException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.channel.jalnotro.JalnotroChannel
import com.renrinex.android.asdk.channel.huawei.HuaweiChannel
import com.renrinex.android.asdk.channel.mi.MiGlobalPayChannel
import com.renrinex.android.asdk.channel.rustore.RustoreChannel
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.activity.RustoreNotInstallAlertDialogActivity
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.database.SDKDatabase
import com.renrinex.android.asdk.core.log.LogUtil2
import com.renrinex.android.asdk.core.log.LoggedCallBack
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.AppStartReporter
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.login.LoginReporter
import com.renrinex.android.asdk.core.manager.AppManager
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.DeviceInfo
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.string
import com.renrinex.android.asdk.core.net.service.ApiService
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import com.renrinex.android.asdk.core.net.service.CreateOrderTask
import com.renrinex.android.asdk.core.net.service.GetPayListTask
import com.renrinex.android.asdk.core.net.service.GetProductTask
import com.renrinex.android.asdk.core.net.service.QueryOrderTask
import com.renrinex.android.asdk.core.net.service.VerifyTask
import com.renrinex.android.asdk.core.rainbow.MapCallback
import com.renrinex.android.asdk.core.rainbow.RainbowConfig
import com.renrinex.android.asdk.core.rainbow.RainbowReportConfig
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.report.ErrorInfo
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter
import com.renrinex.android.asdk.core.report.datong.DTReporter
import com.renrinex.android.asdk.core.report.datong.DTParamProvider
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import com.renrinex.android.asdk.core.report.datong.NetworkReceiver
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.ChannelHolder
import com.renrinex.android.asdk.core.utils.CoroutineExceptionHolder
import com.renrinex.android.asdk.core.utils.EnvUtils
import com.renrinex.android.asdk.core.utils.DigestHolder
import com.renrinex.android.asdk.core.utils.NetworkUtil
import com.renrinex.android.asdk.core.utils.NetworkUtils
import com.renrinex.android.asdk.core.utils.SystemInfo
import com.renrinex.android.asdk.core.utils.ProductHolder
import com.renrinex.android.asdk.core.utils.PurchaseSource
import com.renrinex.android.asdk.core.utils.SpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.MessageDigest
import java.util.TimeZone
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.random.Random

/**
 * A Kotlin object, so there is one instance per process. Every field below is shared by all
 * callers, and by the coroutines and handler threads those callers start.
 */
object ASDKManager : ASDKPublic {
    const val CALLBACK_SCHEME = "asdkcallback"

    /**
     * Compared by exact class name against the providers the host package registers. init throws a
     * RuntimeException when no registered provider has this name.
     */
    private const val AC_LOG_CONTENT_PROVIDER_CLASS = "com.renrinex.android.asdk.core.login.LogContentProvider"

    internal const val TDDIAG_APP_ID = "YOUR_TDDIAG_APP_ID"
    internal const val TDDIAG_APP_KEY = "YOUR_TDDIAG_APP_KEY"

    internal val logger: Logger2 = LoggerFactory.getLogger("ASDKManagerLog | MiGlobalPayChannel")

    // 是否已完成 init
    private var hasInit: Boolean = false
    /**
     * Stays null until init or setInitConfig assigns it. While it is null, isDebug returns false
     * and initDetectedResult reports false without building anything.
     */
    internal var initConfig: SDKInitConfig? = null

    @JvmField
    var app: Application = LogContentProvider.app.applicationContext as Application
    /**
     * Empty until setUserid is called. It is sent as the user id in the pay-list request and read
     * into report events through getUserid.
     */
    private var userid: String = ""
    @JvmField
    internal var appId: String? = null
    /**
     * Captured when the object is first loaded, not when init runs.
     */
    internal val startTime = System.currentTimeMillis()

    /**
     * While it is empty, sign returns an empty string instead of a signature.
     */
    internal var signKey = ""
    /**
     * Null until refreshDeviceInfo runs. Every request built here falls back to DeviceInfo.EMPTY
     * in that case.
     */
    private var deviceInfo: DeviceInfo? = null

    /** 交易结果轮询的默认最大次数 */
    private const val MAX_POLL_ORDER_ONCE_TASK_EXECUTE_TIMES = 7

    /**
     * Upper bound on order-status queries in pollOrderStatus, 7 by default.
     * setQueryOrderStatusMaxTimes and the remote config can replace it. A value of 0 makes polling
     * report a timeout without sending any query.
     */
    private var QueryOrderStatusMaxTimes = MAX_POLL_ORDER_ONCE_TASK_EXECUTE_TIMES

    /**
     * Index is clamped to the last entry. With the 3 attempts of verifyPurchase, the waits are
     * 500, 1000 and 1000 ms, and the last one still happens after the final failure, so a full
     * failure adds 2.5 s.
     */
    private val RETRY_WAIT_TIMES = arrayOf(
        // 校验失败后的重试等待时长（毫秒），按已失败次数取值
        500, 1000, 1000
    )

    /**
     * pollOrderStatus clamps the index to the last entry, so from the 20th query on every wait is
     * 10000 ms. With the default limit of 7, only the first seven are used: 1000, 1000, 1000,
     * 1000, 2000, 2500 and 3000 ms.
     */
    private val QUERY_ORDER_WAIT_TIMES = arrayOf(
        // 轮询订单状态的等待时长（毫秒），按已查询次数取值
        1000, 1000, 1000, 1000, 2000, 2500, 3000, 5000,
        10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000
    )
    /**
     * Public and replaced as a whole by onRainbowConfigChanged. Its first entry is also the pause
     * verifyPurchase takes before polling starts.
     */
    var orderStatusQueryIntervals = QUERY_ORDER_WAIT_TIMES


    // 是否正在登录
    private var logining: Boolean = false
    // 是否正在支付
    private var paying: Boolean = false
    // 是否正在启动支付
    private var startingPay: Boolean = false

    /**
     * Set by each initDetectedResult call that gets past the database build.
     * invokeAfterInitialized waits on it, and while it is null queued work runs at once.
     */
    internal var initJob: Job? = null
    /**
     * Only afterInitContextSuccess sets this, and nothing in this object resets it.
     */
    internal var initContextSucceed: Boolean = false
    /**
     * Holds the most recent init failure: a database build error, a failed or empty pay-list
     * fetch, or a channel that could not be created. Later successes do not clear it. A retried
     * initDetectedResult logs its type and message.
     */
    internal var lastInitError: Throwable? = null

    // 需要随支付渠道请求上报的已安装应用包名
    internal val payChannelPackages = ArrayList<String>()
    /**
     * Main-looper handler used only for the delayed re-verify. The posted PurchaseRunnable moves the
     * work onto a coroutine.
     */
    internal val retryHandler = Handler(Looper.getMainLooper())
    /**
     * Compared against each purchase's orderId in tryRecoverPurchases, so the order of the
     * purchase in progress is left out of recovery. The purchase coroutine's failure handler
     * resets it to empty.
     */
    internal var lastOrderId: String = ""

    /**
     * Lazy, so the first access needs app to be usable. Every request below posts a task built
     * with this service's app.
     */
    internal val service: ApiServiceImpl by lazy { ApiServiceImpl(app) }
    internal val channelHolder by lazy { ChannelHolder() }
    internal val productionHolder by lazy { ProductHolder() }

    /**
     * Cache of products keyed by product id. getProductsAfterInitSuccess merges into it while
     * holding its monitor, and getProducts() hands out this same map rather than a copy.
     */
    internal val products: HashMap<String, Product> = hashMapOf()

    /**
     * The old id is read before it is overwritten, so the set_user_id event carries both ids. The
     * user_id public param is updated at the same time, so later events carry the new id.
     */
    @JvmStatic
    fun setUserid(userId: String) {
        logger.info("setUserid $userId, old: ${getUserid()}")
        val oldId = getUserid()
        this.userid = userId
        // 更新到用户属性
        DTReportApi.setPublicParam("user_id", userId)
        // The event map holds the new id and the previous one. The previous one is an empty string
        // on the first call.
        val subattributes = mutableMapOf<String, Any>()
        subattributes["new_user_id"] = userId
        subattributes["old_user_id"] = oldId
        DTReportApi.reportEventAsync("set_user_id", subattributes)
    }

    @JvmStatic
    fun getUserid(): String {
        logger.info("getUserid $userid")
        return userid
    }

    /**
     * Initialises the SDK on the caller's thread. It sets public state, reporting and logging,
     * then hands off to initDetectedResult. It throws after all of that when the provider is not
     * registered.
     */
    @JvmStatic
    fun init(context: Context, config: SDKInitConfig) {
        // 只在主进程中初始化
        val processName: String? = try {
            val reader = BufferedReader(FileReader(File("/proc/" + Process.myPid() + "/cmdline")))
            val line: String = reader.use { it.readLine() }
            line.trim { it <= ' ' }
        } catch (e: Exception) {
            null
        }
        // When the name cannot be read or is empty, init goes on as if this were the main process.
        if (!TextUtils.isEmpty(processName) && processName != context.applicationContext.packageName) {
            return
        }
        // Marked as initialised before any other step, so hasInit() returns true even when a later
        // step throws.
        hasInit = true
        initConfig = config
        appId = config.appId
        DTReportApi.setPublicParam("app_id", getAppId())
        // Hands the config's log callback to LoggerFactory before diagnosis, crash reporting and
        // the first logger calls of init.
        initLogger(app, initConfig!!.logCallback)
        // Log diagnosis: the SDK's log files go up when the diagnosis server asks for them.
        TDDiag.initialize(app, TDDiagConfig.Builder()
            .setAppId(TDDIAG_APP_ID)
            .setAppKey(TDDIAG_APP_KEY)
            .setLoggerAdapter(DiagnoseLogAdapter())
            .build())
        // Crash reports carry the qimei that reporting fetches next.
        Bugly.init(app, BuglyCrashListener(), UploadLogListener())
        // Runs before initDetectedResult, so its asdk_init_result failure event already carries
        // the public params set in initReport.
        initReport(app)
        logger.info("begin in asdk , isDebug: " + isDebug())
        // A null callback means nothing is notified of the result. The database, the network setup
        // and the init coroutine all start from here.
        initDetectedResult(null)

        /**
         * 检测目标包中是设置了 SDK 的 ContentProvider，
         * 若没有设置，则抛出异常阻止业务包正常运行
         * */
        val isLogContentProviderSet = try {
            // GET_PROVIDERS fills providers with the host package's registered providers. The
            // array is null when the package declares none, and the check below treats that as not
            // registered.
            val providers = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PROVIDERS
            ).providers
            providers != null && providers.any { it.name == AC_LOG_CONTENT_PROVIDER_CLASS }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
        // The version string here is typed separately from the sdk_version params in initReport,
        // so both need changing together.
        logger.info("-version-1.0.19,ApkChannel:" + ClientUtils.getChannelFromContext(context))
        if (isLogContentProviderSet) {
            logger.info("$AC_LOG_CONTENT_PROVIDER_CLASS 已在AndroidManifest中注册")
        } else {
            logger.info("$AC_LOG_CONTENT_PROVIDER_CLASS 未在AndroidManifest中注册")

            // 上报到datong
            val e = Throwable("ASDK LogContentProvider not found")
            // The failure is reported as an asdk_init_result event before the throw. By the time
            // of the throw, appId, initConfig and the init job have all been set.
            DTReportApi.reportEventAsync("asdk_init_result", ErrorInfo.putErrorInfo(LinkedHashMap(), e))
            throw RuntimeException("ASDK LogContentProvider not found")
        }
    }

    /**
     * purchaseProduct refuses to pay whenever this returns true. It returns whatever
     * LoginManager2.hasLoginSuccess reports.
     */
    @JvmStatic
    fun isGuestAccountSession(): Boolean {
        return LoginManager2.hasLoginSuccess()
    }

    /**
     * Starts LoginActivity under a new login id and returns at once. The result reaches
     * loginListener through a wrapper that also reports it and clears the logining flag.
     */
    @JvmStatic
    fun login(context: Context, loginListener: LoginListener) {
        val deviceId = QimeiManager.getInstance().getQimei36()
        val time = System.currentTimeMillis().toString()
        // The qimei, a random UUID and the current millis are concatenated, so two calls in the
        // same millisecond still hash different input.
        val source = deviceId + UUID.randomUUID().toString() + time
        // 以 SHA-1 摘要的十六进制串作为 loginId
        val digest: MessageDigest? = try {
            // The MessageDigest is created once and cached on DigestHolder. If SHA-1 is
            // unavailable the cache stays null and the fallback id below is used.
            if (DigestHolder.digest == null) {
                DigestHolder.digest = try {
                    MessageDigest.getInstance("SHA-1")
                } catch (e: Exception) {
                    null
                }
            }
            DigestHolder.digest
        } catch (e: Exception) {
            null
        }
        var sha1Hex: String? = null
        if (digest != null) {
            // A SHA-1 hash is 20 bytes, giving a 40-character id. digest() also resets the shared
            // instance for the next call.
            val hash = digest.digest(source.toByteArray())
            val chars = CharArray(hash.size * 2)
            // Each byte becomes two characters picked from hexChars: first its high nibble, then
            // its low one. For example, byte -1 masked to 255 gives index 15 for both.
            for (i in hash.indices) {
                val b = hash[i].toInt()
                chars[i * 2] = DigestHolder.hexChars[(b and 0xff) ushr 4]
                chars[i * 2 + 1] = DigestHolder.hexChars[b and 0xf]
            }
            sha1Hex = String(chars)
        }
        // Without a digest, the id is the millis followed by a random 0 to 9999. For example,
        // 1700000000000 and 42 give "170000000000042".
        val loginId = sha1Hex ?: ("" + System.currentTimeMillis() + Random.nextInt(10000))
        // Set before the activity starts. Either listener callback resets it.
        logining = true

        // The caller's listener is invoked before the result is reported and before the flag is
        // cleared. A throw inside the caller's callback therefore skips the report and leaves
        // logining true.
        val loginListenerWrap = object : LoginListener {
            override fun onFailed(loginId: String, error: Throwable) {
                loginListener.onFailed(loginId, error)
                logger.info("log failed,loginId:$loginId,error:${error.message}")
                reportLoginResult(loginId = loginId, error = error, userInfo = null)
                logining = false
            }

            override fun onSucceed(loginId: String, userInfo: LoginUserInfo) {
                logger.info("log onSucceed,loginId:$loginId,userInfo:${userInfo.openId}")
                loginListener.onSucceed(loginId, userInfo)
                reportLoginResult(loginId = loginId, error = null, userInfo = userInfo)
                logining = false
            }
        }

        // This is a single static slot, so a second login started before the first finishes
        // replaces the listener, and the first caller is never called back.
        LoginActivity.loginListener = loginListenerWrap
        val it = Intent(context, LoginActivity::class.java)
        it.putExtra("login_id", loginId)
        // 只有非Activity拉起的登录才需要添加该标记
        if (context !is Activity) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(it)

        // login_methods is an empty string when no methods exist. Otherwise it is the list's
        // toString form, for example "[a, b]".
        val properties = LinkedHashMap<String, Any>()
        properties["package_name"] = app.packageName
        properties["login_id"] = loginId
        properties["login_method_num"] = LoginManager2.getLoginMethods().size
        properties["login_methods"] = if (LoginManager2.getLoginMethods().size == 0) {""} else { LoginManager2.getLoginMethods().map { it.method_id }.toString()}

        LoginReporter.report("start_login", properties)
    }

    /**
     * Both conditions must hold: the config's isDebug, and either an empty apk channel or a test
     * environment. For example, isDebug=true with channel "store1" outside a test environment
     * gives false.
     */
    internal fun isDebug(): Boolean {
        val config = initConfig ?: return false
        return config.isDebug && (ClientUtils.getChannel().isEmpty() || EnvUtils.isTestEnv())
    }

    /**
     * Public, and called from init with app. It sets the factory up before the callback is
     * attached.
     */
    fun initLogger(application: Context, logBack: LoggedCallBack?) {
        LoggerFactory.initLogFactory(application)
        LoggerFactory.setLoggedCallBack(logBack)
    }

    internal fun getAppId(): String {
        return appId ?: throw ASDKNotInitializedException("init")
    }

    fun getInitConfig(): SDKInitConfig? {
        return initConfig
    }

    fun setInitConfig(config: SDKInitConfig?) {
        initConfig = config
    }

    fun hasInit(): Boolean {
        return hasInit
    }

    internal fun getHasInited(): Boolean {
        return hasInit
    }

    internal fun setHasInited(hasInit: Boolean) {
        this.hasInit = hasInit
    }

    /**
     * Used to sign request data. UTF-8 bytes are signed by NetCore with signKey, and the result is
     * Base64 with NO_WRAP, so there are no line breaks. An empty key short-circuits to "".
     */
    internal fun sign(data: String): String {
        if (signKey == "") {
            return ""
        }
        val bytes = data.toByteArray(Charsets.UTF_8)
        val dd = NetCore.sign(bytes, signKey)
        return Base64.encodeToString(dd, Base64.NO_WRAP)
    }

    fun isLogining(): Boolean {
        return logining
    }

    /**
     * paying is set when purchaseProduct starts. Only the wrapped purchase listener resets it,
     * apart from the guest-session branch.
     */
    fun isisPaying(): Boolean {
        return paying
    }

    fun isStartingPay(): Boolean {
        return startingPay
    }

    /**
     * purchaseWithCurrentChannel clears this right before calling the channel's pay.
     */
    fun setStartingPay(value: Boolean) {
        startingPay = value
    }

    /**
     * Returns the live cache, so the caller sees later merges, and its writes change what the SDK
     * holds.
     */
    fun getProducts(): HashMap<String, Product> {
        return products
    }

    /**
     * An empty id list is passed on unchanged to the product request.
     */
    @JvmStatic
    fun getProducts(listener: ValueGetListener<List<Product>>) {
        getProducts(emptyList(), listener)
    }

    @JvmStatic
    fun getProducts(ids: List<String>, listener: ValueGetListener<List<Product>>) {
        // Runs on a fresh IO scope with no exception handler. ProductsDeliveryTask receives the
        // ids and the listener.
        CoroutineScope(Dispatchers.IO).launch(block = ProductsDeliveryTask(ids, listener))
    }

    /**
     * No range check here, unlike the remote config path, which falls back to 7 for values <= 0.
     */
    fun setQueryOrderStatusMaxTimes(maxTime: Int) {
        this.QueryOrderStatusMaxTimes = maxTime
    }

    fun getQueryOrderStatusMaxTimes(): Int {
        return QueryOrderStatusMaxTimes
    }

    /**
     * Both values come out as the string "null" when no channel is selected, because toString is
     * applied to the null.
     */
    internal fun getNowConfigs(): Map<String, String> {
        val configs = LinkedHashMap<String, String>()
        configs["currentChannelId"] = channelHolder.currentChannelInfo?.id.toString()
        configs["payChannelInfos"] = channelHolder.currentChannelInfo.toString()
        return configs
    }

    /**
     * Rebuilds the device info sent with every request. It throws NullPointerException when the
     * versionName or the qimei is null.
     */
    @JvmStatic
    fun refreshDeviceInfo() {
        val packageInfo = AppSignatureUtils.packageInfo
        val qimei = QimeiManager.getInstance().getQimei36()
        val versionName = packageInfo.versionName!!
        val osVersion = Build.VERSION.RELEASE ?: ""
        val apkChannel = ClientUtils.getChannel()
        deviceInfo = DeviceInfo("sdk", versionName, "", osVersion, apkChannel, "", qimei!!, "", "", "")
    }

    @JvmStatic
    fun purchaseProduct(
        context: Context,
        orderId: String,
        productId: String,
        listener: PublicPurchaseListener
    ) {
       // Delegates with an empty extInfo map.
       purchaseProduct(context, orderId, productId, LinkedHashMap(), listener)
    }

    /**
     * Validates the arguments, opens the dialog and starts the purchase coroutine. Every outcome
     * reaches listener through wrapListener, which keeps the paying flag and the channel selection
     * in step.
     */
    @JvmStatic
    fun purchaseProduct(
        context: Context,
        orderId: String,
        productId: String,
        extInfo: Map<String, String>,
        listener: PublicPurchaseListener
    ) {
        // Forwards to the caller first, then updates SDK state. A throw in the caller's callback
        // skips the paying reset.
        val wrapListener = object : PublicPurchaseListener {
            override fun onFailed(error: Throwable) {
                listener.onFailed(error)
                logger.info("支付失败: ${error.message}")
                paying = false
            }

            override fun onSucceed(orderId: String) {
                listener.onSucceed(orderId)
                logger.info("支付成功, orderId: $orderId")
                // Clearing currentChannelInfo on success means the next purchase goes through
                // channel selection again.
                val holder = channelHolder
                // RustoreChannel and JalnotroChannel keep their selected channel. For all others
                // it is cleared, so the next purchase chooses a channel again.
                if (holder.isRuStoreOrJalnoTroChannel) {
                    holder.log.info("is RS or AB not need clean")
                } else {
                    holder.currentChannelInfo = null
                }
                paying = false
            }
        }

        // Set before validation. Each early failure below goes through wrapListener, which resets
        // it.
        paying = true
        logger.info("start purchaseProduct orderId:$orderId, productId:$productId.")

        // The id is read before any channel selection for this purchase, so purchase_start carries
        // whatever channel the holder kept from before.
        val currentChannelId = channelHolder.currentChannelId()
        val properties = mutableMapOf<String, Any>()
        properties["order_id"] = orderId
        properties["product_id"] = productId
        properties["pay_channel_id"] = currentChannelId
        DTReportApi.reportEventAsync("purchase_start", properties)

        // Empty ids fail synchronously on the caller's thread. closeDialog runs even though the
        // dialog has not been opened yet.
        if (orderId.isEmpty()) {
            val throwable = IllegalArgumentException("orderId is empty")
            wrapListener.onFailed(throwable)
            reportError(orderId, productId, throwable)
            logger.warn("orderId is empty.")
            DialogLauncher.closeDialog()
            return
        }

        if (productId.isEmpty()) {
            val throwable = IllegalArgumentException("productId is empty")
            wrapListener.onFailed(throwable)
            reportError(orderId, productId, throwable)
            logger.warn("productId is empty.")
            DialogLauncher.closeDialog()
            return
        }

        // Guest sessions are rejected before the dialog opens and before any coroutine starts.
        if (isGuestAccountSession()) {
            // The message is resolved once and used both for the toast and the exception text.
            val guestUserMessage = app.getString(R.string.d)
            // The toast is posted to the main looper, because purchaseProduct can be called from
            // any thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(app.applicationContext, guestUserMessage, Toast.LENGTH_SHORT).show()
            }
            val throwable = GuestPurchaseNotAllowedException(guestUserMessage)
            wrapListener.onFailed(throwable)
            reportError(orderId, productId, throwable)
            paying = false
            logger.info("purchase blocked: guest session")
            return
        }

        logger.info("launch DialogActivity.")
        // The dialog opens before the coroutine starts. Success paths close it elsewhere, and
        // failures of this coroutine close it in the completion handler below.
        DialogLauncher.openDialog(context, null)
        startingPay = true
        LogUtil2.logger.info("---start---pay-----purchaseProductAfterInitSuccess---$startingPay")

        // The exception handler keeps a failure from reaching the thread's default handler.
        // invokeOnCompletion still receives the cause, including a CancellationException when the
        // job is cancelled.
        CoroutineScope(Dispatchers.IO + CoroutineExceptionHolder.exceptionHandler).launch {
            with(PurchaseProductAction(orderId, extInfo, context, productId, wrapListener)) { run() }
        }.invokeOnCompletion { error ->
            if (error != null) {
                // The failure handling is posted to the main thread. Clearing lastOrderId lets
                // tryRecoverPurchases pick up that order later.
                ThreadHandlers.getMainHandler()!!.post {
                    logger.warn("purchase error fail.", error)
                    wrapListener.onFailed(error)
                    lastOrderId = ""
                    DialogLauncher.closeDialog()
                    reportError(orderId, productId, error)
                }
            }
        }
    }

    /**
     * Configures the reporting component and sets the public params added to every event. It reads
     * this object's app rather than the application argument, and ends by registering the network
     * receiver and posting the app-start report.
     */
    fun initReport(application: Context) {
        val builder = DTReportComponent.builder(DTParamProvider())
        // Clicks are reported every time, exposures only the first time and end-of-exposure never.
        // Heartbeats are every 60 s with 5 s time pins.
        val component = builder.enableDebug(false).independentPageOut(false).elementFormatMode(1)
            .addReporter(DTReporter())
            .elementClickPolicy(ClickPolicy.REPORT_ALL).elementExposePolicy(ExposurePolicy.REPORT_FIRST)
            .elementEndExposePolicy(EndExposurePolicy.REPORT_NONE).audioTimeReportHeartBeatInterval(60)
            .audioTimePinInterval(5).appTimeReportHeartBeatInterval(60).appTimeReportTimePinInterval(5).build()
        VideoReport.startWithComponent(app, component)
        VideoReport.setDetectionMode(0)
        VideoReport.supportWebViewReport(true)
        DTReportApi.setPublicParam("biz_id", "asdk")
        DTReportApi.setPublicParam("user_id", getUserid())
        DTReportApi.setPublicParam("asdk_mac", NetworkUtils.getWifiMacAddress())
        DTReportApi.setPublicParam("android_id", AppSignatureUtils.getAndroidId(app))
        DTReportApi.setPublicParam("android_id_ex", AppSignatureUtils.getAndroidId(app))

        // oaid 优先取内存缓存，否则从 Setting 读取
        val beacon = QimeiManager.getInstance()
        // Whatever comes from preferences is written back into the QimeiManager cache, so the next
        // call takes the cached value. A null from both sources is sent as "".
        val oaid: String?
        if (!TextUtils.isEmpty(beacon.oaid)) {
            oaid = beacon.oaid
        } else {
            oaid = SpUtils.getSpString(app, "key_oaid_cache")
            LogUtil2.info("从 Setting 获取 oaid: {}", oaid)
            beacon.oaid = oaid
        }
        DTReportApi.setPublicParam("oaid", oaid ?: "")
        DTReportApi.setPublicParam("gaid", "default")
        DTReportApi.applyPublicParams()

        // For a ready SIM the operator is simOperator, the MCC+MNC string. Otherwise it is a
        // label: for example, an absent SIM gives "no_sim", and a network-locked SIM gives
        // "need_pin".
        val manager = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperator = manager.simOperator
        val operator: String = if (manager.simState != TelephonyManager.SIM_STATE_READY) {
            when (manager.simState) {
                TelephonyManager.SIM_STATE_ABSENT -> "no_sim"
                TelephonyManager.SIM_STATE_PIN_REQUIRED -> "pin_lock"
                TelephonyManager.SIM_STATE_PUK_REQUIRED -> "puk_lock"
                TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "need_pin"
                else -> "other"
            }
        } else {
            simOperator!!
        }
        DTReportApi.setPublicParam("operator", operator)
        DTReportApi.setPublicParam("timezone", TimeZone.getDefault().id)
        DTReportApi.setPublicParam("network_type_ex", NetworkUtils.getNetworkType2(app))

        // A failing ABI lookup becomes the literal "null". Otherwise each ABI is trimmed and
        // followed by a comma, for example "arm64-v8a,armeabi-v7a,".
        val abis: Array<String>? = try {
            ClientUtils.getSupportedAbis()
        } catch (e: Exception) {
            LogUtil2.logger.error("tag:{ClientUtilsLog}, msg:{getSupportedAbisStrings error}", e)
            null
        }
        val abiStr = if (abis == null) {
            "null"
        } else {
            val abiBuilder = StringBuilder()
            for (abi in ClientUtils.getSupportedAbis()) {
                abiBuilder.append(abi.trim { it <= ' ' })
                abiBuilder.append(",")
            }
            abiBuilder.toString()
        }
        DTReportApi.setPublicParam("adis", abiStr)
        DTReportApi.setPublicParam("debug_env", false)

        val packageInfo = AppSignatureUtils.packageInfo
        // For example, versionName "2.3.0" and versionCode 230 give "2.3.0_230".
        DTReportApi.setPublicParam("event_app_version", packageInfo.versionName + "_" + packageInfo.versionCode)
        val versionName: String = packageInfo.versionName!!
        DTReportApi.setPublicParam("event_app_version_name", versionName)
        DTReportApi.setPublicParam("event_app_version_code", packageInfo.versionCode)
        DTReportApi.setPublicParam("signature", AppSignatureUtils.getSignatureSha1())
        DTReportApi.setPublicParam("apk_channel", ClientUtils.getChannel())
        // These version values are hard-coded and have to match the version in init's log line.
        DTReportApi.setPublicParam("sdk_version", "1.0.19_10019_3")
        DTReportApi.setPublicParam("sdk_version_name", "1.0.19")
        DTReportApi.setPublicParam("sdk_version_code", 10019)
        DTReportApi.setPublicParam("platform", SystemInfo.osName)
        DTReportApi.setPublicParam("os_type", SystemInfo.osName)
        DTReportApi.setPublicParam("back_qimei", QimeiManager.getInstance().getQimei36())

        val networkAvailable = NetworkUtil.isNetworkConnected(app)
        DTReportApi.logger.info("refreshNetworkAvailable, 刷新网络是否可用: $networkAvailable")
        // The value is sent as the string "true" or "false". NetworkReceiver gets later changes.
        DTReportApi.setPublicParam("network_available", networkAvailable.toString())

        // The receiver is registered at runtime with this object's app for the whole process, and
        // nothing here unregisters it.
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        app.registerReceiver(NetworkReceiver(), filter)
        BeaconReporter.init()
        // Posted to the default handler thread, so the app-start report runs after initReport
        // returns.
        ThreadHandlers.getDefaultHandler()!!.post(AppStartReporter())
    }

    /**
     * Forwards pause only to the currently selected channel's instance. Nothing happens when no
     * channel is selected or none was created for it.
     */
    internal fun onActivityPause(activity: Activity) {
        val info = channelHolder.currentChannelInfo
        if (info != null) {
            channelHolder.channelMap[info.id]?.onActivityPause(activity)
        }
    }

    /**
     * Same lookup as onActivityPause, for the resume event.
     */
    internal fun onActivityResume(activity: Activity) {
        val info = channelHolder.currentChannelInfo
        if (info != null) {
            channelHolder.channelMap[info.id]?.onActivityResume(activity)
        }
    }

    internal fun onOutsidePayCallback(context: Context, data: Uri) {
        logger.info("onOutsidePayCallback")
        // With no selected channel the lookup uses id 0, so the callback is dropped unless a
        // channel was created under id 0.
        val channelId = channelHolder.currentChannelInfo?.id ?: 0L
        channelHolder.channelMap[channelId]?.onOutsidePayCallback(context, data)
    }

    /**
     * Suspends while QueryOrderTask runs on the default handler thread and resumes the
     * continuation. The returned map is keyed by orderId, so ids missing from the response are
     * missing from the map. For a repeated orderId, the last entry wins.
     */
    internal suspend fun batchQueryOrderInfo(orderIds: List<String>): Map<String, OrderInfo> {
        val req = QueryOrderReq(
            orderIds,
            getAppId(),
            ClientUtils.getChannel(),
            System.currentTimeMillis(),
            deviceInfo ?: DeviceInfo.EMPTY
        )
        val apiService = service as ApiServiceImpl
        val rsp = suspendCancellableCoroutine<QueryOrderRsp> { cont ->
            ThreadHandlers.getDefaultHandler()!!.post(QueryOrderTask(req, apiService.app, cont))
        }
        val orderInfos = HashMap<String, OrderInfo>()
        for (info in rsp.info) {
            orderInfos[info.orderId] = info
        }
        return orderInfos
    }

    /**
     * Throws OrderNotFoundException when the server response does not contain the id.
     * pollOrderStatus catches only ASDKNetworkException, so this ends polling with an exception.
     */
    internal suspend fun queryOrderInfo(orderId: String): OrderInfo {
        return batchQueryOrderInfo(listOf(orderId))[orderId] ?: throw OrderNotFoundException(orderId)
    }

    /**
     * error and userInfo are both optional. A null error produces the success-shaped properties,
     * and login_method_name falls back to "" when the pending result for this login id is not a
     * LoginMethod.
     */
    fun reportLoginResult(loginId: String, error: Throwable? = null, userInfo: LoginUserInfo?) {
        val openId = userInfo?.openId ?: ""
        val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), error)
        properties["package_name"] = app.packageName
        properties["game_account"] = getUserid()
        properties["login_id"] = loginId
        properties["login_method_name"] = (LoginManager2.pendingResults[loginId] as? LoginMethod)?.method_id ?: ""
        properties["login_user_id"] = openId
        LoginReporter.report("login_result", properties)
    }

    internal fun showRustoreNotInstallDialog(activity: Activity, onDismissed: () -> Unit = {}) {
        try {
            // The dialog cannot be cancelled by back or outside taps. The positive button opens
            // the store page with ACTION_VIEW in a new task, and the negative button only
            // dismisses. onDismissed runs after either button.
            AlertDialog.Builder(activity).setMessage(R.string.j)
                .setPositiveButton(R.string.i) { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.rustore.ru/")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                }
                .setNegativeButton(R.string.h) { _, _ -> }
                .setOnDismissListener { onDismissed() }
                .setCancelable(false)
                .show()
        } catch (e: Throwable) {
        }
    }

    /**
     * Starts recovery of the channel's purchases on a fresh IO coroutine. An empty list returns
     * before any coroutine starts, and failures are only logged.
     */
    internal fun tryRecoverPurchases(channel: PayChannel, purchases: List<Purchase>) {
        logger.info("tryRecoverPurchases, channel=${channel.id}")
        if (purchases.isEmpty()) {
            return
        }
        // 正在进行中的订单不参与恢复
        val orderIds = purchases.filter { it.orderId != lastOrderId }.map { it.orderId }
        // Only the order ids skip lastOrderId. The full purchases list is still handed to
        // RecoverPurchasesTask alongside them.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                with(RecoverPurchasesTask(orderIds, purchases, channel)) { run() }
            } catch (e: Throwable) {
                logError("tryRecoverPurchases failed", e)
            }
        }
    }

    /**
     * Builds the database, prepares networking and launches SDKInitCoroutine. init calls it with a
     * null callback. A non-null callback marks a retry and receives false on each early exit here.
     */
    internal fun initDetectedResult(callback: ((Boolean) -> Unit)?) {
        logger.info(
            "begin init detected result, is retry: ${callback != null}, lately type: ${lastInitError?.javaClass?.name}" +
                " reason: ${lastInitError?.message} "
        )
        val config = initConfig
        if (config == null) {
            callback?.invoke(false)
            return
        }
        try {
            // A builder failure is recorded in lastInitError and stops init. No init job is created,
            // so waiting callers run right away.
            PurchaseStore.database = Room.databaseBuilder(app, SDKDatabase::class.java, "purchase.db").build()
        } catch (e: Throwable) {
            e.printStackTrace()
            lastInitError = e
            DTReportApi.reportEventAsync("asdk_init_result", ErrorInfo.putErrorInfo(LinkedHashMap(), e))
            callback?.invoke(false)
            return
        }

        // These fields are reassigned on every call. NetManager.prepare runs only the first time,
        // because of the started flag.
        NetManager.packageName = app.packageName
        NetManager.versionCode = AppSignatureUtils.packageInfo.versionCode.toString()
        NetManager.application = app.applicationContext as Application
        if (!NetManager.started) {
            NetManager.started = true
            CoroutineScope(Dispatchers.IO).launch {
                NetManager.prepare()
            }
        }
        // AppManager.init runs on every call, including retries.
        AppManager.init(app)

        logger.info("begin doInitContext")
        // Each call replaces initJob. Work queued in invokeAfterInitialized afterwards waits on
        // the newest job.
        initJob = CoroutineScope(Dispatchers.IO).launch {
            SDKInitCoroutine(callback, config).run()
        }
    }

    /**
     * Asks for the two polling keys. Their values reach onRainbowConfigChanged through the
     * callback.
     */
    internal fun initRainbow() {
        RainbowConfig.init()
        RainbowReportConfig.registerBeaconListeners(app)
        RainbowConfig.requestConfigs(
            arrayOf("queryOrderStatusMaxTimes", "queryOrderStatusIntervals"),
            MapCallback { onRainbowConfigChanged(it) }
        )
    }

    private fun onRainbowConfigChanged(configs: Map<String, String>) {
        // A missing, unparsable or non-positive value restores 7. For example, "0" and "abc" both
        // give 7, and "12" gives 12.
        val maxTimes = configs["queryOrderStatusMaxTimes"]?.toIntOrNull() ?: MAX_POLL_ORDER_ONCE_TASK_EXECUTE_TIMES
        QueryOrderStatusMaxTimes = if (maxTimes > 0) maxTimes else MAX_POLL_ORDER_ONCE_TASK_EXECUTE_TIMES
        // Entries are split on commas and trimmed, and unparsable ones are dropped. For example,
        // "500, x,2000" gives [500, 2000]. If nothing usable is left, the default table is
        // restored. Values are not range-checked, and delay returns at once for non-positive
        // values.
        val intervals = configs["queryOrderStatusIntervals"]
            ?.split(",")
            ?.map { it.trim().toIntOrNull() }
            ?.filterNotNull()
        orderStatusQueryIntervals = if (!intervals.isNullOrEmpty()) intervals.toTypedArray() else QUERY_ORDER_WAIT_TIMES
    }

    /**
     * The config argument is not read. The retry task and the resubmission run as separate IO
     * coroutines, so they may overlap.
     */
    internal fun afterInitContextSuccess(config: SDKInitConfig?) {
        initContextSucceed = true
        logger.info("processNeedConfirmPurchases")
        CoroutineScope(Dispatchers.IO).launch(block = RetryAllAfterInitTask())
        resubmitNeedVerifyPurchases()
    }

    /**
     * require throws IllegalArgumentException inside the coroutine when the database has not been
     * built. Each confirm suspends until its channel answers, so purchases are confirmed one after
     * another.
     */
    internal fun confirmAllPurchases(source: PurchaseSource) {
        logger.info(source.name + " confirmAllPurchases call.")
        CoroutineScope(Dispatchers.IO).launch {
            val database = PurchaseStore.database
            require(database != null)
            val needConfirm = database.purchaseDao().listPurchasesNeedConfirm().map { it.toPurchase() }
            for (purchase in needConfirm) {
                confirm(purchase, source)
            }
        }
    }

    /**
     * Returns the Job so a caller can join or cancel the resubmission. afterInitContextSuccess
     * ignores it.
     */
    internal fun resubmitNeedVerifyPurchases(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            resubmitPurchases()
        }
    }

    /**
     * Fetches the pay-channel list, keeps one channel according to a fixed priority, and
     * instantiates each kept entry by reflection. The callback gets true when channelMap holds any
     * channel.
     */
    internal suspend fun fetchAndCreatePayChannel(config: SDKInitConfig?, callback: ((Boolean) -> Unit)?) {
        // The loop waits 500 ms after every null result or exception, including the fourth
        // attempt. Four failures therefore add 2 s of waits on top of the requests.
        var payList: List<PayChannelInfo>? = null
        // 最多请求 4 次支付渠道列表
        for (i in 0 until 4) {
            try {
                val rsp = getPayList()
                payList = rsp.channels
                ReportEvents.reportPayChannelList(rsp, null)
                if (payList != null) {
                    break
                }
                delay(500)
            } catch (e: Throwable) {
                ReportEvents.reportPayChannelList(null, e)
                logError("getPayList error", e)
                delay(500)
            }
        }

        val channelList = payList
        // A list that stays null after all attempts sets PayChannelCreateFailed(-1). A non-null
        // empty list sets NoAvailablePaymentChannelException instead.
        if (channelList == null) {
            logger.info("get getPayList null")
            lastInitError = PayChannelCreateFailed(-1L)
            callback?.invoke(false)
            return
        }
        if (channelList.isEmpty()) {
            logger.info("get getPayList empty")
            lastInitError = NoAvailablePaymentChannelException
            callback?.invoke(false)
            return
        }
        logger.info("get getPayList size " + channelList.size)

        // 按 RuStore、JalnoTro、Huawei、Mi 的顺序选定唯一渠道，都没有时使用 Web 渠道
        val holder = channelHolder
        holder.log.info("origin channel list size: ${channelList.size}, detail: ${channelList.map { it.string() }}")
        // The list is cleared here and refilled below only with the entries this call keeps.
        holder.channelInfoList.clear()
        val filtered: List<PayChannelInfo>
        val rustoreChannels = channelList.filter { it.className == RustoreChannel::class.java.name }
        if (rustoreChannels.isNotEmpty()) {
            holder.currentChannelInfo = rustoreChannels.first()
            filtered = listOf(rustoreChannels.first())
        } else {
            val jalnotroChannels = channelList.filter { it.className == JalnotroChannel::class.java.name }
            if (jalnotroChannels.isNotEmpty()) {
                holder.currentChannelInfo = jalnotroChannels.first()
                filtered = listOf(jalnotroChannels.first())
            } else {
                val huaweiChannels = channelList.filter { it.className == HuaweiChannel::class.java.name }
                if (huaweiChannels.isNotEmpty()) {
                    holder.currentChannelInfo = huaweiChannels.first()
                    filtered = listOf(huaweiChannels.first())
                } else {
                    val miChannels = channelList.filter { it.className == MiGlobalPayChannel::class.java.name }
                    if (miChannels.isNotEmpty()) {
                        holder.currentChannelInfo = miChannels.first()
                        filtered = listOf(miChannels.first())
                    } else {
                        // In the Web branch currentChannelInfo is left as it was, and every
                        // WebChannel entry is kept, which may be several or none. With none, no
                        // channel is created and the callback gets false unless channelMap already
                        // held entries.
                        holder.isRuStoreOrJalnoTroChannel = false
                        filtered = channelList.filter { it.className == WebChannel::class.java.name }
                    }
                }
            }
        }
        holder.log.info("isRuStoreOrJalnoTroChannel: " + holder.isRuStoreOrJalnoTroChannel)
        holder.log.info("filter channel list size: ${filtered.size}, detail: ${filtered.map { it.string() }}")
        holder.channelInfoList.addAll(filtered)

        for (info in channelHolder.channelInfos) {
            val className = info.className
            try {
                // Instantiated by reflection from the class name the server sends, which needs a
                // public no-argument constructor. A failure is reported and stored in lastInitError,
                // and the loop goes on with the next entry.
                val channel = Class.forName(className.trim()).newInstance() as PayChannel
                logger.info(
                    "begin init channel, ${info.className}, id: ${info.id}, name: ${info.name},params: ${info.initParams}"
                )
                // The debug flag comes from the config alone, not from isDebug(). Null initParams
                // become an empty map.
                channel.init(info.id, app, PayChannelInitParams(config?.isDebug == true, info.initParams ?: emptyMap()))
                // Entries are added under the server id and never removed here, so channels
                // created by an earlier init call still count toward the final callback.
                channelHolder.channelMap[info.id] = channel
                logger.info("begin init success")
                val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), null)
                properties["pay_channel_class_name"] = info.className
                properties["pay_channel_id"] = info.id.toString()
                DTReportApi.reportEventAsync("channel_init_result", properties)
            } catch (e: Throwable) {
                val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
                properties["pay_channel_class_name"] = info.className
                properties["pay_channel_id"] = info.id.toString()
                DTReportApi.reportEventAsync("channel_init_result", properties)
                logger.error("create pay channel(id=${info.id}, className=${info.className}) failed. $e", e)
                // A failed channel overwrites lastInitError, even when another channel succeeds
                // and init reports true.
                lastInitError = PayChannelCreateFailed(info.id)
            }
        }
        // Init succeeds when at least one channel was created, even if lastInitError was set by
        // another one.
        callback?.invoke(channelHolder.channelMap.isNotEmpty())
    }

    /**
     * Takes the product and user ids from the server's OrderInfo and the channel id from the
     * argument. The fourth field is left empty, and token, channel order id, status, extra data
     * and create time are copied from the stored purchase.
     */
    internal fun fillPurchaseByOrderInfo(purchase: Purchase, info: OrderInfo, channelId: Long): Purchase {
        return Purchase(
            purchase.orderId,
            info.productId,
            info.userId,
            "",
            purchase.token,
            channelId,
            purchase.channelOrderId,
            purchase.status,
            channelExtraData = purchase.channelExtraData,
            createTime = purchase.createTime
        )
    }

    /**
     * Returns null when no entry has the id. It searches only the entries kept by the last
     * fetchAndCreatePayChannel.
     */
    internal fun getChannelInfoById(id: Long): PayChannelInfo? {
        return channelHolder.channelInfos.firstOrNull { it.id == id }
    }

    private suspend fun getPayList(): GetPayListRsp {
        val appId = getAppId()
        val time = System.currentTimeMillis()
        val userId = userid
        val apkChannel = ClientUtils.getChannel()
        val device = deviceInfo ?: DeviceInfo.EMPTY
        // A package counts as installed only when getPackageInfo succeeds. On Android 11 and
        // later, a package the host app is not allowed to see counts as not installed.
        val installedPackages = payChannelPackages.filter {
            try {
                app.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: Throwable) {
                false
            }
        }
        val req = GetPayListReq(appId, time, userId, apkChannel, device, installedPackages)
        val apiService = service as ApiServiceImpl
        // Suspends until GetPayListTask on the default handler thread resumes the continuation
        // with a response or an exception.
        return suspendCancellableCoroutine { cont ->
            ThreadHandlers.getDefaultHandler()!!.post(GetPayListTask(req, apiService.app, cont))
        }
    }

    internal suspend fun getProductsAfterInitSuccess(ids: List<String>, listener: ValueGetListener<List<Product>>) {
        // A RustoreChannel or JalnotroChannel setup with no selected channel cannot name a channel
        // for the request. The listener goes to NoChannelNotifyCoroutine and no request is sent.
        if (channelHolder.isRuStoreOrJalnoTroChannel && channelHolder.currentChannelInfo == null) {
            withContext(Dispatchers.Main) {
                NoChannelNotifyCoroutine(listener)
            }
            return
        }
        try {
            // Without a selected channel the request uses channel id 0.
            val req = GetProductReq(ids, channelHolder.currentChannelInfo?.id ?: 0L)
            val apiService = service as ApiServiceImpl
            val rsp = suspendCancellableCoroutine<GetProductRsp> { cont ->
                ThreadHandlers.getDefaultHandler()!!.post(GetProductTask(req, apiService.app, cont))
            }
            // Merged under the map's monitor. Entries for ids missing from the response stay
            // cached, and a null product map changes nothing.
            synchronized(products) { rsp.products?.forEach { (key, value) -> products[key] = value } }
            ReportEvents.reportProducts(ids, rsp, null)
            // The listener is handed to ProductsFetchCoroutine on the main dispatcher together
            // with the response.
            withContext(Dispatchers.Main) {
                ProductsFetchCoroutine(rsp, listener)
            }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) {
                FailureNotifyCoroutine(listener, e)
            }
            ReportEvents.reportProducts(ids, null, e)
            e.printStackTrace()
        }
    }

    // 初始化任务未结束时，等待其完成后再执行
    internal suspend fun <T> invokeAfterInitialized(block: suspend () -> T): T {
        // With no init job, the block runs at once. Otherwise the caller suspends until the job
        // completes, whether it succeeded, failed or was cancelled. invokeOnCompletion fires
        // immediately for a job that is already complete.
        val job = initJob ?: return block()
        return suspendCancellableCoroutine { cont ->
            job.invokeOnCompletion(CoroutineLaunchCallback(cont, block as Function1<*, *>))
        }
    }

    internal fun logError(message: String, error: Throwable?) {
        logger.error(message, error)
    }

    /**
     * Confirms leftover purchases first, then picks a channel and delegates to
     * purchaseWithCurrentChannel.
     */
    internal suspend fun purchaseProductAfterInitSuccess(
        listener: PublicPurchaseListener,
        orderId: String,
        productId: String,
        extInfo: String?,
        context: Context,
        sdkExtra: String
    ) {
        val database = PurchaseStore.database
        require(database != null)
        // Every purchase the store still marks as needing confirmation is confirmed in turn, with
        // source Retry, before the new payment starts.
        val needConfirm = database.purchaseDao().listPurchasesNeedConfirm().map { it.toPurchase() }
        for (purchase in needConfirm) {
            confirm(purchase, PurchaseSource.Retry)
        }
        logger.info("purchaseProductInternalAfterInitSuccess, orderId:$orderId, productId$productId")
        val holder = channelHolder
        // RustoreChannel and JalnotroChannel use the preselected channel with no product lookup or
        // dialog.
        if (holder.isRuStoreOrJalnoTroChannel) {
            purchaseWithCurrentChannel(listener, orderId, productId, extInfo, context, sdkExtra)
            return
        }
        // With exactly one kept channel, it is selected without a product lookup or dialog.
        if (holder.channelInfos.size == 1) {
            holder.currentChannelInfo = holder.channelInfos.getOrNull(0) ?: holder.channelInfos.first()
            purchaseWithCurrentChannel(listener, orderId, productId, extInfo, context, sdkExtra)
            return
        }
        // The product is looked up for the currently selected channel, or for id 0 when none is
        // selected.
        val product = productionHolder.getProduct(productId, holder.currentChannelInfo?.id ?: 0L)
        if (product == null) {
            logger.info("fetch result have no product: $productId")
            // getOrNull(0) is null only for an empty list, and then first() throws
            // NoSuchElementException. That ends the coroutine and reaches purchaseProduct's
            // completion handler.
            holder.currentChannelInfo = holder.channelInfos.getOrNull(0) ?: holder.channelInfos.first()
            purchaseWithCurrentChannel(listener, orderId, productId, extInfo, context, sdkExtra)
            return
        }
        // Suspends until the user picks an entry. The returned index selects from channelInfos,
        // and -1 means no selection.
        val index = showWebPayExactChannelDialog(context, product)
        logger.info("select $index by Web channel, select dialog.")
        // An index beyond the list falls back to the first entry.
        if (index != -1) {
            holder.currentChannelInfo = holder.channelInfos.getOrNull(index) ?: holder.channelInfos.first()
            purchaseWithCurrentChannel(listener, orderId, productId, extInfo, context, sdkExtra)
            return
        }
        // Only a -1 from the dialog reaches this failure.
        logError("No Available Payment Channel", null)
        withContext(Dispatchers.Main) {
            listener.onFailed(NoAvailablePaymentChannelException)
        }
    }

    internal suspend fun purchaseProductInternal(
        context: Context,
        orderId: String,
        productId: String,
        extInfo: String,
        sdkExtra: String,
        listener: PublicPurchaseListener
    ) {
        // Waits for the current init job before running PurchaseRetryInitCoroutine with the same
        // arguments.
        invokeAfterInitialized {
            PurchaseRetryInitCoroutine(listener, orderId, productId, extInfo, context, sdkExtra)
        }
    }

    internal fun reportError(orderId: String, productId: String, error: Throwable) {
        // The channel id is read at report time, so it reflects the current selection rather than
        // the one the purchase started with.
        ReportEvents.reportPurchaseResult(orderId, productId, channelHolder.currentChannelId(), error)
    }

    internal fun reportSuccess(orderId: String, productId: String, list: List<*>) {
        // The list is turned into a set before formatting, so duplicates drop out. For example,
        // [a, a, b] is reported as "[a, b]".
        ReportEvents.reportPurchaseResult(orderId, productId, channelHolder.currentChannelId(), null, list.toSet().toString())
    }

    internal fun showRuStoreNotInstalledDialog(context: Context) {
        // An Activity can host the dialog directly. Any other context starts a dedicated activity
        // in a new task instead.
        if (context is Activity) {
            showRustoreNotInstallDialog(context)
        } else {
            val intent = Intent(context, RustoreNotInstallAlertDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Suspends until PayChannelSelector calls back with the chosen index. If that callback never
     * fires, the coroutine stays suspended.
     */
    private suspend fun showWebPayExactChannelDialog(context: Context, product: Product): Int {
        val channelInfos = channelHolder.channelInfos
        return suspendCancellableCoroutine { cont ->
            PayChannelSelector.launch(context, product, channelInfos) { index -> cont.resume(index) }
        }
    }

    /**
     * Creates the server order, runs the channel payment, stores the result, then either verifies
     * or confirms and polls. Each early failure is reported to the listener, and most of them on
     * the main dispatcher.
     */
    private suspend fun purchaseWithCurrentChannel(
        listener: PublicPurchaseListener,
        orderId: String,
        productId: String,
        extInfo: String?,
        context: Context,
        sdkExtra: String
    ) {
        // Selection must have happened before this point. A null selection fails with
        // NoAvailablePaymentChannelException before any request is sent.
        val channelId = channelHolder.currentChannelInfo?.id
        if (channelId == null) {
            logger.error("No Available Payment Channel", null)
            withContext(Dispatchers.Main) {
                listener.onFailed(NoAvailablePaymentChannelException)
            }
            return
        }
        // A channel can be selected but absent from channelMap when its creation failed during
        // init. That also fails as no available channel.
        val channel = channelHolder.channelMap[channelId]
        logger.info("Payment channel is $channelId")
        if (channel == null) {
            logger.warn("Payment channel not found, channelId=" + channelHolder.currentChannelInfo?.id)
            withContext(Dispatchers.Main) {
                listener.onFailed(NoAvailablePaymentChannelException)
            }
            return
        }

        val rsp: CreateOrderRsp
        try {
            val req = CreateOrderReq(
                getAppId(),
                System.currentTimeMillis(),
                extInfo ?: "",
                "",
                orderId,
                "",
                productId,
                "",
                "",
                deviceInfo ?: DeviceInfo.EMPTY,
                channelId,
                sdkExtra,
                ClientUtils.getChannel()
            )
            val apiService = service as ApiServiceImpl
            rsp = suspendCancellableCoroutine { cont ->
                ThreadHandlers.getDefaultHandler()!!.post(CreateOrderTask(req, apiService.app, cont))
            }
        } catch (e: Throwable) {
            logError("Create order failed. orderId=$orderId, prodId=$productId, channelId=$channelId", e)
            // Server codes are mapped to specific errors. 20001 becomes
            // OrderAlreadyExistException, 20002 becomes ProductNotFoundException, and any other
            // failure is wrapped in OrderCreateFailedException with the original cause.
            var error: Throwable = OrderCreateFailedException(orderId, e)
            if (e is ASDKNetworkException) {
                if (e.retcode == 20001) {
                    error = OrderAlreadyExistException(orderId)
                } else if (e.retcode == 20002) {
                    error = ProductNotFoundException(productId)
                }
            }
            withContext(Dispatchers.Main) {
                listener.onFailed(error)
            }
            // The report carries the original exception, while the listener gets the mapped one.
            val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
            properties["order_id"] = orderId
            properties["product_id"] = productId
            properties["pay_channel_id"] = channelHolder.currentChannelId()
            DTReportApi.reportEventAsync("create_order_result", properties)
            return
        }

        val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), null)
        properties["order_id"] = orderId
        properties["product_id"] = productId
        properties["pay_channel_id"] = channelHolder.currentChannelId()
        DTReportApi.reportEventAsync("create_order_result", properties)
        logger.info("Create order succeed:$rsp")
        // Uses the server's prodId, or "" when the response has none, together with the payUrl the
        // response returned.
        val payment = Payment(channelId, orderId, productId, rsp.prodId ?: "", extInfo ?: "", "", rsp.payUrl, null)
        logger.info("Start pay, payment=$payment")

        val purchase: Purchase?
        try {
            // Suspends until PayResultCallback resumes with a purchase, with null, or with an
            // exception. startingPay is cleared before the channel's pay runs.
            purchase = suspendCancellableCoroutine<Purchase?> { cont ->
                setStartingPay(false)
                logger.info("---start---pay-----已经选择，开始跳转支付---" + isStartingPay())
                channel.pay(context, payment, PayResultCallback(channelId, orderId, productId, cont, listener))
            }
        } catch (e: Throwable) {
            // Payment exceptions are reported and delivered on the main handler. Nothing is stored
            // in that case.
            logger.warn("channel $channelId pay error:${e.javaClass.name}, msg: ${e.message}.")
            ReportEvents.reportPaymentResult(orderId, productId, channelHolder.currentChannelId(), e)
            ThreadHandlers.getMainHandler()!!.post { listener.onFailed(e) }
            return
        }
        // A null purchase ends this flow with no further listener call from this method.
        if (purchase == null) {
            return
        }

        // verifyStatus 为 1 的渠道无需提交校验
        val verifyFree = channelHolder.currentChannelInfo?.verifyStatus == 1
        // Status 1 marks a purchase that still needs verification, and 2 one that needs none.
        // Storing it before any network step lets the later confirm and resubmit passes find it in
        // the store.
        val status = if (!verifyFree) 1 else 2
        try {
            val database = PurchaseStore.database
            require(database != null)
            // require fails with IllegalArgumentException when the database was never built. The
            // catch treats that like an insert failure.
            database.purchaseDao().insertPurchase(PurchaseStore.toEntity(purchase, status))
        } catch (e: Throwable) {
            // A storage failure closes the dialog and fails the listener. No confirm or verify
            // runs for that purchase.
            DialogLauncher.closeDialog()
            ReportEvents.reportPurchaseResult(orderId, productId, channelId.toString(), e)
            withContext(Dispatchers.Main) {
                listener.onFailed(e)
            }
            return
        }
        logger.info("start submit. " + !verifyFree)
        if (!verifyFree) {
            verifyPurchase(purchase, PurchaseSource.Normal, listener, false)
            return
        }
        // For verify-free channels, the purchase is confirmed with the channel first and then
        // polled for its server status.
        confirm(purchase, PurchaseSource.Normal)
        pollOrderStatus(purchase, PurchaseSource.Normal, listener)
    }

    /**
     * Sends the purchase token to the server for verification, with retries. On success it either
     * polls the order status or reports success, and on failure it tells the listener and may
     * schedule a later retry.
     */
    internal suspend fun verifyPurchase(
        purchase: Purchase,
        source: PurchaseSource,
        listener: PublicPurchaseListener?,
        once: Boolean
    ) {
        val orderId = purchase.orderId
        val productId = purchase.productId
        logger.info(source.name + ", submit order token to verify. id=" + orderId)
        // One attempt when once is true, otherwise three. For example, three failures wait 500,
        // 1000 and 1000 ms before giving up.
        val maxTimes = if (once) 1 else 3
        var verified = false
        var times = 0
        while (times < maxTimes) {
            try {
                logger.info(source.name + " start--confirm---: " + purchase.orderId)
                // Each attempt confirms with the channel first, using source Normal whatever
                // source was passed in.
                confirm(purchase, PurchaseSource.Normal)
                logger.info(source.name + " start--verify---: " + purchase.orderId + "," + Thread.currentThread().name)
                val req = VerifyReq(orderId, purchase.channelOrderId, purchase.token, purchase.channelExtraData ?: "")
                val apiService = service as ApiServiceImpl
                // Resumes normally when VerifyTask succeeds. Any failure is thrown here and
                // handled by the catch below.
                suspendCancellableCoroutine<Unit> { cont ->
                    ThreadHandlers.getDefaultHandler()!!.post(VerifyTask(req, apiService.app, cont))
                }
                val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), null)
                properties["order_id"] = orderId
                properties["product_id"] = productId
                properties["source"] = source.name
                properties["pay_channel_id"] = channelHolder.currentChannelId()
                properties["channel_order_Id"] = purchase.channelOrderId
                DTReportApi.reportEventAsync("verify_start_result", properties)
                verified = true
                // The stored purchase is marked verified right after the success event, before any
                // polling starts.
                PurchaseStore.markVerified(purchase)
                break
            } catch (e: Throwable) {
                logError(source.name + ", Order verify failed.", e)
                val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), e)
                properties["order_id"] = orderId
                properties["product_id"] = productId
                properties["source"] = source.name
                properties["pay_channel_id"] = channelHolder.currentChannelId()
                properties["channel_order_Id"] = purchase.channelOrderId
                DTReportApi.reportEventAsync("verify_start_result", properties)
                val wait = RETRY_WAIT_TIMES[times.coerceAtMost(RETRY_WAIT_TIMES.lastIndex)]
                times++
                delay(wait.toLong())
            }
        }

        if (!verified) {
            logger.info("order verify failed.")
            withContext(Dispatchers.Main) {
                // The caller gets its failure now. The later retries (PurchaseRunnable) report to
                // VerifyOutflowRetryListener only, so a late success is never reported to it.
                listener?.onFailed(IllegalStateException("order verify failed, orderId=$orderId"))
            }
            // The one-minute retry is scheduled only for Normal purchases. Retry and recovery
            // sources just fail.
            if (source == PurchaseSource.Normal) {
                // 一分钟后再次尝试校验
                retryHandler.postDelayed(PurchaseRunnable(purchase), 60000L)
            }
            return
        }

        logger.info("order verify succeed. start query payment status")
        // Polling after verification happens only for Normal purchases, and only when the remote
        // config "queryOrderStatus" is exactly "1". Otherwise success is reported right after
        // verification.
        if (source == PurchaseSource.Normal && RainbowConfig.getConfig("queryOrderStatus") == "1") {
            delay(orderStatusQueryIntervals.first().toLong())
            pollOrderStatus(purchase, PurchaseSource.Normal, listener)
            return
        }
        withContext(Dispatchers.Main) {
            listener?.onSucceed(purchase.orderId)
        }
    }

    /**
     * Queries the order until it reaches status 4 or 3 or the attempt limit runs out, waiting
     * between queries by the interval table. Network failures count as attempts, and any other
     * exception leaves this method.
     */
    private suspend fun pollOrderStatus(purchase: Purchase, source: PurchaseSource, listener: PublicPurchaseListener?) {
        val orderId = purchase.orderId
        val productId = purchase.productId
        var finished = false
        var times = 0
        // With the defaults, an order that stays pending is queried 7 times. The waits of 1000,
        // 1000, 1000, 1000, 2000, 2500 and 3000 ms add up to 11.5 s before the timeout failure.
        while (times < QueryOrderStatusMaxTimes) {
            logger.debug("====pollOrderStatus=====:$orderId")
            val info = try {
                queryOrderInfo(orderId)
            } catch (e: ASDKNetworkException) {
                logError("order status query failed.", e)
                ReportEvents.reportVerifyResult(orderId, productId, source, channelHolder.currentChannelId(), null, e)
                // A network failure consumes an attempt and waits the same interval a pending
                // status would.
                val wait = orderStatusQueryIntervals[times.coerceAtMost(orderStatusQueryIntervals.lastIndex)]
                times++
                delay(wait.toLong())
                continue
            }
            // The wait for this attempt is looked up before the status check, with the index
            // clamped to the last entry.
            val wait = orderStatusQueryIntervals[times.coerceAtMost(orderStatusQueryIntervals.lastIndex)]
            val message = "query succeed, order.status=" + info.status
            if (initConfig?.isDebug == true) {
                logger.debug(message)
            }
            ReportEvents.reportVerifyResult(orderId, productId, source, channelHolder.currentChannelId(), info.status, null)
            // 状态 4 为支付成功，3 为支付失败，其余继续轮询
            if (info.status != 4 && info.status != 3) {
                logger.info("paying, retry query after " + wait + "ms")
                times++
                delay(wait.toLong())
                continue
            }
            if (info.status == 4) {
                withContext(Dispatchers.Main) {
                    listener?.onSucceed(purchase.orderId)
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener?.onFailed(IllegalStateException("order pay failed, orderId=$orderId"))
                }
            }
            finished = true
            break
        }
        // Reaching the end without a final status is reported as a timeout failure on the main
        // dispatcher.
        if (finished) {
            return
        }
        logger.info("query order status timeout")
        withContext(Dispatchers.Main) {
            listener?.onFailed(IllegalStateException("query order status timeout, orderId=$orderId"))
        }
    }

    /**
     * Suspends until the channel's ConfirmPurchaseCallback resumes. When no channel exists for the
     * purchase's id, the missing channel is reported and the continuation resumes at once, so
     * callers are not left waiting.
     */
    internal suspend fun confirm(purchase: Purchase, source: PurchaseSource) {
        suspendCancellableCoroutine<Unit> { cont ->
            logger.info(source.name + " sdk- start--confirm--- purchase: " + purchase.orderId)
            val properties = ErrorInfo.putErrorInfo(LinkedHashMap(), null)
            properties["order_id"] = purchase.orderId
            properties["pay_channel_id"] = purchase.channelId.toString()
            DTReportApi.reportEventAsync("start_confirm_purchase", properties)
            // The lookup uses the purchase's own channelId, not the current selection, so stored
            // purchases from another channel still reach their channel.
            val channel = channelHolder.channelMap[purchase.channelId]
            if (channel == null) {
                ReportEvents.reportConfirmPurchaseResult(purchase, source, PayChannelsNotFoundException(purchase.channelId))
                cont.resume(Unit)
                logger.error(source.name + " channel not found: " + purchase.channelId)
            } else {
                channel.confirmPurchase(purchase, ConfirmPurchaseCallback(purchase, source, cont))
            }
        }
    }

}
