package com.renrinex.android.asdk.example

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.net.entity.Product
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.jalnotro.auth.ipc.RemoteAuthService
import ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity
import ru.jalnotro.server.JalnotroServer
import ru.rustore.payserver.PayServerStandIn
import ru.rustore.sdk.pay.internal.AnonymousSessionHostProvider
import ru.rustore.sdk.pay.internal.ProductCatalogGatewayHostProvider
import ru.rustore.sdk.pay.internal.PublicKeyHostProvider
import standin.AsdkServer
import java.io.File
import java.security.KeyStore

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
    private var game: Activity? = null
    private val stubs = File(System.getProperty("asdk.stubs", "../../stubs"))
    val jalnotro = JalnotroServer()
    val rustore = PayServerStandIn(File(stubs, "ru/rustore/payserver/purchases.json"), File(stubs, "ru/rustore/payserver/standin-tls.p12"))

    init {
        // the host app is signed with the example certificate whose SHA-1 the server's data file lists
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("asdk-example-host-signing-certificate".toByteArray()))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renrinex.android.asdk.androidx-startup")
        Robolectric.setupContentProvider(LogContentProvider::class.java, "com.renrinex.android.asdk.asdk.logcontentprovider")
        // Robolectric gives every test a new Application while the SDK's process-wide singletons stay:
        // re-point the SDK at this one, as a new process would through LogContentProvider
        ASDKManager.app = app
        startStoreStandIns()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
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
        for (property in listOf(AnonymousSessionHostProvider.PROPERTY, PublicKeyHostProvider.PROPERTY)) System.setProperty(property, rustore.payUrl)
        System.setProperty(ProductCatalogGatewayHostProvider.PROPERTY, rustore.catalogUrl)
        // one trust store for the HTTPS stand-ins: the ASDK server's and the RuStore payment server's certificates
        val trust = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        for ((file, alias) in listOf("standin/truststore.p12" to "asdk", "ru/rustore/payserver/standin-tls.p12" to "standin")) {
            val store = KeyStore.getInstance("PKCS12").apply { File(stubs, file).inputStream().use { load(it, "standin".toCharArray()) } }
            trust.setCertificateEntry(file, store.getCertificate(alias))
        }
        val trustFile = File.createTempFile("standin-trust", ".p12").apply { deleteOnExit() }
        trustFile.outputStream().use { trust.store(it, "standin".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", trustFile.path)
    }

    /** Stops the store stand-ins' servers. */
    fun close() {
        jalnotro.close()
        rustore.close()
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
                if (args.size > 1) ASDKManager.getProducts(arg.split(",").filter { it.isNotEmpty() }, listener) else ASDKManager.getProducts(listener)
                await("products")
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
                    override fun onSucceed(loginId: String, userInfo: LoginUserInfo) = report("login", "ok $loginId ${userInfo.openId}")
                    override fun onFailed(loginId: String, error: Throwable) = report("login", "failed $loginId $error")
                })
                pump(1500)
            }
            "deeplink" -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val target = app.packageManager.queryIntentActivities(intent, 0).firstOrNull()
                    ?: return out("  no activity for $arg")
                intent.setClassName(target.activityInfo.packageName, target.activityInfo.name)
                app.startActivity(intent)
                startNextActivity()
                pump(1500)
            }
            "tap" -> {
                val view = findView(currentActivity()?.window?.decorView, arg) ?: return out("  nothing to tap: $arg")
                view.performClick()
                pump(500)
            }
            "back" -> {
                currentActivity()?.onBackPressed()
                pump(500)
            }
            "wait" -> pump(arg.toLongOrNull() ?: 1000)
            "screen" -> screen()
            "paid" -> server.markPaid(arg)
            // the player pays on the store's pay screen: Jalnotro's next one, or RuStore's purchase of this order id
            "storepaid" -> if (arg.isEmpty()) SdkPayGeneralActivity.payNextOrder() else rustore.markPaid(arg)
            else -> out("  unknown command: ${args[0]}")
        }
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
    fun awaitLog(text: String, timeoutMs: Long = 20000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (synchronized(logs) { logs.any { it.contains(text) } }) return true
            pump(50)
        }
        return false
    }

    fun await(name: String, timeoutMs: Long = 20000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && synchronized(results) { results.none { it.startsWith("$name:") } }) {
            pump(50)
        }
    }

    /** Lets the main looper run what the SDK posted to it while its background threads work. */
    fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            startNextActivity()
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private val activities = ArrayList<Activity>()

    /** Starts the activity the SDK (or a deep link) asked for, the way the system would. */
    private fun startNextActivity() {
        val intent = shadowOf(app).nextStartedActivity ?: game?.let { shadowOf(it).nextStartedActivity } ?: return
        val caller = currentActivity()
        val name = intent.component?.className
        if (name == null || intent.action == Intent.ACTION_VIEW && intent.component == null) {
            out("  [system] opens ${intent.action} ${intent.data}")
            return
        }
        val activity = try {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        } catch (e: Throwable) {
            out("  [system] cannot start $name: $e")
            return
        }
        activities.add(activity)
        out("  [system] started ${activity.javaClass.simpleName}")
        // a screen that finished at once hands its result to the one below that started it for one
        if (activity.isFinishing && caller != null) {
            runCatching { shadowOf(caller).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent) }
        }
    }

    fun currentActivity(): Activity? = activities.lastOrNull { !it.isFinishing && !it.isDestroyed } ?: game

    private fun screen() {
        val root = currentActivity()?.window?.decorView ?: return out("  (no screen)")
        out("  screen ${currentActivity()?.javaClass?.simpleName}")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { v.id.toString() } else ""
            val text = (v as? TextView)?.text?.toString() ?: ""
            if (id.isNotEmpty() || text.isNotEmpty()) out("  " + "  ".repeat(depth) + "${v.javaClass.simpleName} id=$id text='$text'")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(root, 0)
    }

    private fun findView(v: View?, key: String): View? {
        if (v == null || v.visibility != View.VISIBLE) return null
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        if (id == key || (v as? TextView)?.text?.toString() == key) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), key)?.let { return it }
        return null
    }

    companion object {
        fun mainLooperIdle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
