package com.renrinex.android.asdk.example

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginManager
import com.google.android.gms.common.ShadowCredentialManager
import com.huawei.hms.iap.Iap
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.login.DefaultLoginMode
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.net.entity.Product
import com.evrivel.ue4.GameActivity
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.tencent.tddiag.standin.DiagServer
import com.xiaomi.billingclient.api.BillingClient
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import ru.jalnotro.auth.ipc.RemoteAuthService
import ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity
import ru.jalnotro.server.JalnotroServer
import ru.rustore.payserver.PayServerStandIn
import ru.rustore.sdk.imaging.internal.ImageLoaderComponent
import ru.rustore.sdk.imaging.load
import ru.rustore.sdk.install.identifier.InstallIdentifierClientProvider
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.RuStorePayContentProvider
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.user.profile.UserProfileProvider
import ru.vk.store.sdk.install.identifier.InstallIdentifierService
import standin.AsdkServer
import java.util.concurrent.TimeUnit

/**
 * The example host: a game that drives the SDK through its public API from command lines, the way a
 * player would, and prints every callback's result and the SDK's log lines. Commands are separated by
 * ";" and run in order; add a command with one more branch in [run].
 */
class Host(private val out: (String) -> Unit = ::println) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val server: AsdkServer = AsdkServer.start()
    val logs = ArrayList<String>()
    val results = ArrayList<String>()
    var game: Activity? = null
        private set
    private val engine by lazy { EngineCommands(this) }
    private val hub by lazy { HubCommands(this) }
    private val store by lazy { StoreCommands(this) }
    private val page by lazy { PageCommands(this) }
    val jalnotro = JalnotroServer()
    /** The RuStore payment server stand-in; starting it points the RuStore pay SDK's hosts at it. */
    val rustore = PayServerStandIn.start()
    /** The diagnosis stand-in, at TDDiag's own address too, so TDDiag reaches it whenever it is (re)initialised. */
    private val diagServer = DiagServer(ASDKManager.TDDIAG_APP_ID, ASDKManager.TDDIAG_APP_KEY).serveDefaultAddress()

    init {
        // the host app is signed with the example certificate whose SHA-1 the server's data file lists
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("asdk-example-host-signing-certificate".toByteArray()))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5d1e0a9c3b7f2468")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renrinex.android.asdk.androidx-startup")
        Robolectric.setupContentProvider(LogContentProvider::class.java, "com.renrinex.android.asdk.asdk.logcontentprovider")
        // the provider put the SDK's URL watch around the process's Instrumentation: the watch keeps the
        // test runner's record of started activities, services and broadcasts, and the runner finishes it
        // at the end through the activity thread (and its profiler) a system-made one is bound to
        val watch = ShadowInstrumentation.getInstrumentation()
        ReflectionHelpers.setField(watch, "__robo_data__", ReflectionHelpers.getField(InstrumentationRegistry.getInstrumentation(), "__robo_data__"))
        val thread = RuntimeEnvironment.getActivityThread()
        if (ReflectionHelpers.getField<Any?>(thread, "mProfiler") == null) {
            ReflectionHelpers.setField(thread, "mProfiler", ReflectionHelpers.callConstructor(Class.forName("android.app.ActivityThread\$Profiler")))
        }
        ReflectionHelpers.setField(watch, "mThread", thread)
        // the install-time permission the manifest declares (Facebook's web sign-in checks it)
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.renrinex.android.asdk.FacebookInitProvider")
        // Facebook's signed-in user is process-wide too: a new process starts from this Application's empty store, signed out
        LoginManager.getInstance().logOut()
        // and so is the SDK's own session (a guest session of an earlier run is gone)
        LoginManager2.isListening = false
        LoginManager2.stateHolder.value.loginMode = DefaultLoginMode.INSTANCE
        // Robolectric gives every test a new Application while the SDK's process-wide singletons stay:
        // re-point the SDK at this one, as a new process would through LogContentProvider
        ASDKManager.app = app
        // the RuStore pay SDK's provider creates the process's image loader (a new process has none yet)
        ImageLoaderComponent.instance = null
        Robolectric.setupContentProvider(RuStorePayContentProvider::class.java, "com.renrinex.android.asdk.rustore.pay")
        startStoreStandIns()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
    }

    /**
     * The store channels' other sides: the Jalnotro store app (its auth service, bound by its action)
     * and server, and the RuStore payment server; the SDKs' settings point at them.
     */
    private fun startStoreStandIns() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        appInfo.metaData = Bundle(appInfo.metaData ?: Bundle()).apply { putString("ru.jalnotro.sdk.BASE_URL", jalnotro.baseUrl) }
        val auth = ComponentName("ru.jalnotro", RemoteAuthService::class.java.name)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RemoteAuthService.ACTION), ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = auth.packageName; name = auth.className }
        })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(RemoteAuthService.ACTION).setComponent(auth), auth, RemoteAuthService.binder)
        // the RuStore app's install identifier provider, bound by its action
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("ru.vk.store.sdk.install.identifier.InstallIdentifierProvider").setPackage("ru.vk.store"),
            ComponentName("ru.vk.store", InstallIdentifierService::class.java.name), InstallIdentifierService.binder)
    }

    /** Stops the store stand-ins' servers. */
    fun close() {
        jalnotro.close()
        rustore.close()
        diagServer.close()
    }

    fun runAll(commands: String) {
        for (command in commands.split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            out("> $command")
            run(command)
        }
        pump(300)
    }

    fun run(command: String) {
        val args = command.split(Regex("\\s+"))
        val arg = args.getOrNull(1) ?: ""
        when (args[0]) {
            "init" -> {
                val config = SDKInitConfig.Builder(arg).setDebug(true).setLogCallback { level, tag, msg ->
                    synchronized(logs) { logs.add("$tag $msg") }
                    out("  [log $level] $tag $msg")
                }.build()
                result("init") { ASDKManager.init(app, config); "called" }
                pump(1500)
            }
            "user" -> {
                result("user") { ASDKManager.setUserid(arg); "set, getUserid=" + ASDKManager.getUserid() }
            }
            "products" -> {
                val listener = object : ValueGetListener<List<Product>> {
                    override fun onSucceed(value: List<Product>) =
                        report("products", "ok " + value.joinToString { "${it.id} '${it.name}' ${it.symbol}${it.price} ${it.unit}" })

                    override fun onFailed(throwable: Throwable) = report("products", "failed $throwable")
                }
                val seen = count("products")
                if (args.size > 1) ASDKManager.getProducts(arg.split(",").filter { it.isNotEmpty() }, listener) else ASDKManager.getProducts(listener)
                await("products", seen = seen)
            }
            "buy" -> {
                val listener = object : PublicPurchaseListener {
                    override fun onSucceed(orderId: String) = report("buy", "ok $orderId")
                    override fun onFailed(error: Throwable) = report("buy", "failed $error")
                }
                ASDKManager.purchaseProduct(game!!, args.getOrNull(2) ?: "", arg, listener)
                pump(1500)
            }
            "login" -> {
                ASDKManager.login(game!!, object : LoginListener {
                    override fun onSucceed(loginId: String, userInfo: LoginUserInfo) = report("login", "ok $loginId $userInfo")
                    override fun onFailed(loginId: String, error: Throwable) = report("login", "failed $loginId $error")
                })
                pump(1500)
            }
            "deeplink" -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val target = app.packageManager.queryIntentActivities(intent, 0).firstOrNull()
                    ?: return out("  no activity for $arg")
                intent.setClassName(target.activityInfo.packageName, target.activityInfo.name)
                val top = activities.lastOrNull { !it.isFinishing && !it.isDestroyed }?.let { controllers[it] }
                if (top != null && top.get().javaClass.name == target.activityInfo.name && target.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    top.newIntent(intent)
                    out("  [system] delivered to ${top.get().javaClass.simpleName}.onNewIntent")
                    toFront(top.get())
                } else {
                    app.startActivity(intent)
                    startNextActivity()
                }
                pump(1500)
            }
            "tap" -> {
                val key = command.substringAfter(" ").trim()
                // the player looks until the row shows (a slow pay server answers late) before tapping
                var view = pumpFor(5000) { roots().firstNotNullOfOrNull { findView(it, key) } } ?: return out("  nothing to tap: $key")
                // a finger on a link taps the link; on a label, the row that holds it
                val link = ((view as? TextView)?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java).firstOrNull() }
                while (link == null && !view.isClickable && view.parent is View) view = view.parent as View
                if (link != null) link.onClick(view) else view.performClick()
                pump(500)
            }
            // the player types the rest of the line into the field <arg> ("type app_user_email_input a@b.example")
            "type" -> {
                val field = pumpFor(5000) { roots().firstNotNullOfOrNull { findView(it, arg) } as? EditText } ?: return out("  no field: $arg")
                field.setText(command.substringAfter(arg).trim())
                pump(300)
            }
            "google" -> {
                // the Google account the player picks in the device's account picker ("google cancel": closes it)
                if (arg == "cancel") ShadowCredentialManager.cancel() else ShadowCredentialManager.pick(arg, args.getOrNull(2) ?: "")
                out("  [google] account picker answers ${if (arg == "cancel") "cancel" else arg}")
            }
            "signin" -> {
                // the sign-in screen (LINE 1001, HUAWEI 1000, Facebook 64206) answers: key=value,... or "cancel"
                val data = if (args.getOrNull(2) == "cancel") null else Intent().apply {
                    (args.getOrNull(2) ?: "").split(",").filter { it.contains("=") }.forEach { putExtra(it.substringBefore("="), it.substringAfter("=")) }
                }
                // the LINE platform issued the access token to this user, and tells the server so
                if (arg == "1001") data?.getStringExtra("access_token")?.let { server.lineTokens[it] = data.getStringExtra("user_id") ?: "" }
                val screen = currentActivity()
                if (screen is FacebookActivity) {
                    // Facebook's sign-in page signs the player in and sends the browser to the redirect address it was given, the token in the fragment (cancel: the player closes it)
                    val page = ShadowDialog.getLatestDialog()
                    val web = findWebView(page.window.decorView)!!
                    out("  [facebook] page ${shadowOf(web).lastLoadedUrl}")
                    if (data == null) page.cancel() else {
                        val redirect = Uri.parse(shadowOf(web).lastLoadedUrl).getQueryParameter("redirect_uri")
                        // signed_request: the signed-in user as the page reports it (this stand-in page has no app secret to sign with)
                        val user = Base64.encodeToString(JSONObject().put("user_id", data.getStringExtra("user_id")).toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$redirect#expires_in=5183999&signed_request=.$user&" + args[2].replace(",", "&"))
                    }
                } else {
                    shadowOf(screen).callOnActivityResult(arg.toInt(), if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
                }
                pump(1500)
            }
            "app" -> {
                // installs another app on the device: app <package> <versionCode>
                shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                    packageName = arg
                    longVersionCode = args.getOrNull(2)?.toLongOrNull() ?: 1
                    applicationInfo = ApplicationInfo().apply { packageName = arg }
                })
                out("  [app] installed $arg")
            }
            "weblogin" -> {
                // the player signs in as this account on the login page (or in the login app) of the current login
                server.completeOpenLogin(LoginActivity.loginId, arg)
                out("  [weblogin] ${LoginActivity.loginId} as $arg")
            }
            "back" -> {
                // the back key goes to the focused window (the top one that takes focus), pressed and released
                val window = roots().firstOrNull { ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }
                window?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                window?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                pump(500)
            }
            // the game opens a web page in the browser
            "browse" -> {
                game!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                pump(300)
            }
            // the game shows a web page in its own WebView
            "web" -> {
                game!!.addContentView(WebView(game).apply { loadUrl(arg) }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                pump(300)
            }
            "wait" -> pump(arg.toLongOrNull() ?: 1000)
            // the player comes back to the app from the page or app it opened: the top screen comes back from the background
            // (one that never left it, for an app opened past the host, pauses and resumes)
            "return" -> {
                val top = currentActivity()
                if (top != null && !top.isResumed) toFront(top) else top?.let { controllerOf(it).pause().resume() }
                pump(1500)
            }
            // the app's process leaves or regains the foreground (ProcessLifecycleOwner, which the SDK observes)
            "background" -> {
                (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
                pump(300)
            }
            "foreground" -> {
                (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
                currentActivity()?.let { toFront(it) }
                pump(300)
            }
            // the game has RuStore change the player's subscription to product <arg> ("subscription sub_premium dark")
            "subscription" -> {
                // a subscription belongs to a RuStore user: the store app is on the device
                shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = UserProfileProvider.STORE_PACKAGE })
                try {
                    RuStorePayClient.instance.subscriptionInteractor
                        .update(ProductId(arg), if (args.getOrNull(2) == "dark") SdkTheme.DARK else SdkTheme.LIGHT)
                        .addOnSuccessListener { report("subscription", "ok ${it.value}") }
                        .addOnFailureListener { report("subscription", "failed $it") }
                } catch (e: Exception) {
                    report("subscription", "threw $e")
                }
                pump(1500)
            }
            "diag" -> diag(arg)
            "screen" -> screen()
            "paid" -> server.markPaid(arg)
            // the player pays on the store's pay screen: the next one of Jalnotro, HMS IAP and Xiaomi and the open
            // RuStore subscription update, or RuStore's purchase of this order id
            "storepaid" -> if (arg.isNotEmpty()) rustore.markPaid(arg) else {
                SdkPayGeneralActivity.payNextOrder()
                Iap.setNextPaid()
                BillingClient.setNextPaid()
                rustore.markSubscriptionPaid()
            }
            // the game asks the store app's provider for its install id (a blocking call, off the main thread)
            "installid" -> {
                val client = InstallIdentifierClientProvider().provide(app)
                val seen = count("installid")
                Thread { result("installid") { client.getInstallationId()?.value ?: "none" } }.start()
                await("installid", seen = seen)
            }
            // a product's image from the Jalnotro server stand-in, loaded into a view of the current screen
            "image" -> {
                val view = ImageView(currentActivity())
                currentActivity()!!.addContentView(view, ViewGroup.LayoutParams(64, 64))
                view.load("${jalnotro.baseUrl}/images/$arg.png")
                val end = System.currentTimeMillis() + 10000
                while (view.drawable !is BitmapDrawable && System.currentTimeMillis() < end) pump(50)
                report("image", (view.drawable as? BitmapDrawable)?.bitmap?.let { "shown ${it.width}x${it.height}" } ?: "not shown")
            }
            else -> if (!hub.run(args) && !engine.run(args) && !store.run(args) && !page.run(args)) out("  unknown command: ${args[0]}")
        }
    }

    /**
     * `diag`: the diagnosis stand-in asks the user id (the qimei) for the last hour's logs, which the
     * next config sync uploads; `diag status`: what it received.
     */
    private fun diag(arg: String) {
        val server = diagServer
        if (arg == "status") {
            report("diag", "config syncs ${server.configRequests.size}, statuses " + synchronized(server.statuses) {
                server.statuses.map { "${it.taskId}:${it.uploadStatus} ${it.cosUrl ?: it.failReason ?: ""}" }
            })
            return
        }
        val guid = QimeiManager.getInstance().getQimei36()
        if (guid.isNullOrEmpty()) return report("diag", "no user id (qimei) yet")
        val now = System.currentTimeMillis() / 1000
        server.requestLogs(guid, "host-${server.configRequests.size}", now - 3600, now + 60)
        report("diag", "asks $guid for the logs of the last hour")
    }

    private fun result(name: String, block: () -> String) {
        val text = try {
            block()
        } catch (e: Throwable) {
            "threw $e"
        }
        report(name, text)
    }

    fun report(name: String, text: String) {
        synchronized(results) { results.add("$name: $text") }
        out("  [$name] $text")
    }

    /** Pumps until a log line containing [text] arrived; false on timeout. */
    fun awaitLog(text: String, timeoutMs: Long = 20000): Boolean =
        pumpUntil(timeoutMs) { synchronized(logs) { logs.any { it.contains(text) } } }

    /** Pumps until more than [seen] results of [name] arrived. */
    fun await(name: String, timeoutMs: Long = 20000, seen: Int = 0) {
        pumpUntil(timeoutMs) { count(name) > seen }
    }

    private fun count(name: String) = synchronized(results) { results.count { it.startsWith("$name:") } }

    /** Pumps until [find] gives a value, which it returns; null after [timeoutMs]. */
    fun <T : Any> pumpFor(timeoutMs: Long = 20000, find: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            find()?.let { return it }
            if (System.currentTimeMillis() >= end) return null
            pump(50)
        }
    }

    /** Pumps until [done] holds; false after [timeoutMs]. */
    fun pumpUntil(timeoutMs: Long = 20000, done: () -> Boolean): Boolean = pumpFor(timeoutMs) { done().takeIf { it } } != null

    /** Lets the main looper run what the SDK posted to it while its background threads work. */
    fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            showJalnotro()
            // what the SDKs show or send where the player and the host don't see it: toasts, the reports the
            // ASDK server's report endpoint received, the RuStore pay SDK's analytics and crash tracer lines
            val toasts = shadowOf(app).shownToasts
            while (toastsShown < toasts.size) out("  [toast] " + ReflectionHelpers.getField<String>(shadowOf(toasts[toastsShown++]), "text"))
            while (reportsShown < server.reports.size) out("  [server] report " + server.reports[reportsShown++].eventCode)
            for (tag in listOf("RuStorePayAnalytics", "Tracer/" + app.packageName)) {
                val lines = ShadowLog.getLogsForTag(tag)
                while (logsShown.getOrDefault(tag, 0) < lines.size) out("  [$tag] " + lines[logsShown.merge(tag, 1, Int::plus)!! - 1].msg)
            }
            startNextActivity()
            closeFinishedActivities()
            // the main looper's clock moves with the host's wall clock, so the SDK's delays on it run
            try {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            } catch (e: Throwable) {
                // what would crash the app's main thread is shown, and the host goes on
                out("  [crash] $e" + (e.cause?.let { " caused by $it" } ?: ""))
            }
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private var jalnotroLogs = 0
    private var jalnotroEvents = 0
    private var toastsShown = 0
    private var reportsShown = 0
    private val logsShown = HashMap<String, Int>()

    /** The Jalnotro SDK's log lines (logcat tag "JalnoTro SDK") and the analytics events its server received. */
    private fun showJalnotro() {
        val lines = ShadowLog.getLogsForTag("JalnoTro SDK")
        while (jalnotroLogs < lines.size) out("  [jalnotro log] " + lines[jalnotroLogs++].msg)
        val events = jalnotro.analyticsEvents
        while (jalnotroEvents < events.size) out("  [jalnotro server] analytics " + events[jalnotroEvents++].get("actionName").asString)
    }

    private val activities = ArrayList<Activity>()
    private val controllers = HashMap<Activity, ActivityController<Activity>>()
    private val openers = HashMap<Activity, Activity>()

    /** Starts the activity the SDK (or a deep link) asked for, the way the system would. */
    private fun startNextActivity() {
        val intent = shadowOf(app).nextStartedActivity ?: game?.let { shadowOf(it).nextStartedActivity } ?: return
        val name = intent.component?.className
        if (name == null || intent.action == Intent.ACTION_VIEW && intent.component == null) {
            out("  [system] opens ${intent.action} ${intent.data}")
            // the other app comes to the front: the app's screens go to the background until the player returns
            (activities + listOfNotNull(game)).filter { !it.isDestroyed }.forEach { toBack(it, visible = false) }
            return
        }
        val opener = currentActivity()
        opener?.let { toBack(it, visible = true) }
        val controller = try {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).also { started ->
                // the system tells the started screen who started it (Facebook's sign-in screen answers only a known caller)
                opener?.let { shadowOf(started.get()).setCallingActivity(it.componentName) }
            }.create().start().postCreate(null).also { started ->
                // it resumes unless a later start (its own, or an app the SDK opened meanwhile) is already over it;
                // one that finished at once runs its steps as before
                val next = shadowOf(app).peekNextStartedActivity() ?: game?.let { shadowOf(it).peekNextStartedActivity() }
                if (next == null || started.get().isFinishing) started.resume().visible().topActivityResumed(true)
            }
        } catch (e: Throwable) {
            out("  [system] cannot start $name: $e")
            return
        }
        val activity = controller.get()
        activities.add(activity)
        controllers[activity] = controller
        opener?.let { openers[activity] = it }
        // the screen under a full-screen one stops; under a translucent one it stays paused and visible
        if (opener != null && !activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false)) toBack(opener, visible = false)
        out("  [system] started ${activity.javaClass.simpleName}")
    }

    /** Destroys the activities that finished, handing a result they set back to the one that opened them. */
    private fun closeFinishedActivities() {
        for (activity in activities.filter { it.isFinishing && !it.isDestroyed }) {
            // a screen in front hands the front to the one below; one in the background leaves the other app in front
            val inFront = !stopped(activity)
            toBack(activity, visible = false)
            controllers[activity]?.destroy()
            out("  [system] closed ${activity.javaClass.simpleName}")
            val result = shadowOf(activity)
            val opener = openers[activity]
            if (opener != null && result.resultIntent != null && !opener.isDestroyed) {
                try {
                    shadowOf(opener).receiveResult(activity.intent, result.resultCode, result.resultIntent)
                } catch (e: RuntimeException) {
                    out("  [system] no result expected from ${activity.javaClass.simpleName}")
                }
            }
            if (inFront) currentActivity()?.let { toFront(it) }
        }
    }

    fun currentActivity(): Activity? = activities.lastOrNull { !it.isFinishing && !it.isDestroyed } ?: game

    /** The controller the host started [activity] with, or the one Robolectric started the game with. */
    private fun controllerOf(activity: Activity): ActivityController<Activity> =
        controllers[activity] ?: ReflectionHelpers.getField(shadowOf(activity), "controller")

    /** Whether [activity] is stopped (in the background, not visible). */
    private fun stopped(activity: Activity): Boolean = ReflectionHelpers.getField(activity, "mStopped")

    /** The system pauses [activity] and, unless it stays [visible] under a translucent screen, stops it. */
    private fun toBack(activity: Activity, visible: Boolean) {
        val controller = controllerOf(activity)
        if (activity.isResumed) controller.pause()
        if (!visible && !stopped(activity)) controller.stop()
    }

    /** The system brings [activity] back to the front: restarted if stopped, resumed, and its window shown. */
    private fun toFront(activity: Activity) {
        val controller = controllerOf(activity)
        if (activity.isResumed || activity.isFinishing) return
        if (stopped(activity)) controller.restart().start()
        controller.resume()
        if (activity.window.decorView.parent == null) controller.visible()
        controller.topActivityResumed(true)
    }

    /**
     * What is on screen, top first: every window showing over the current activity (its dialogs, views
     * added to the window manager), then the activity's own.
     */
    private fun roots(): List<View> {
        val top = currentActivity() ?: return emptyList()
        val screens = (activities + listOfNotNull(game)).mapNotNull { it.window.peekDecorView() }
        fun owner(v: View): Activity? {
            var context = v.context
            while (context is ContextWrapper && context !is Activity) context = context.baseContext
            return context as? Activity
        }
        val windows = Shadow.extract<ShadowWindowManagerImpl>(top.windowManager).views.reversed()
            .filter { it.visibility == View.VISIBLE && it !in screens && owner(it).let { o -> o == null || o == top } }
        return windows + listOfNotNull(top.window.peekDecorView())
    }

    private fun screen() {
        val windows = roots().ifEmpty { return out("  (no screen)") }
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { v.id.toString() } else ""
            val text = (v as? TextView)?.text?.toString() ?: ""
            if (id.isNotEmpty() || text.isNotEmpty()) out("  " + "  ".repeat(depth) + "${v.javaClass.simpleName} id=$id text='$text'")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        for (root in windows) {
            val name = if (root == currentActivity()?.window?.peekDecorView()) currentActivity()?.javaClass?.simpleName else if (root.javaClass.simpleName == "DecorView") "dialog" else "window ${root.javaClass.simpleName}"
            out("  screen $name")
            walk(root, 0)
        }
    }

    private fun findView(v: View?, key: String): View? {
        if (v == null || v.visibility != View.VISIBLE) return null
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        if (id == key || (v as? TextView)?.text?.toString() == key) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), key)?.let { return it }
        return null
    }

    /** The page's WebView under [v], if any. */
    fun findWebView(v: View?): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }

    companion object {
        fun mainLooperIdle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
