package com.renrinex.android.asdk.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.ShadowCredentialManager
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.net.entity.Product
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.AsdkServer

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

    init {
        // the host app is signed with the example certificate whose SHA-1 the server's data file lists
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("asdk-example-host-signing-certificate".toByteArray()))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5d1e0a9c3b7f2468")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renrinex.android.asdk.androidx-startup")
        Robolectric.setupContentProvider(LogContentProvider::class.java, "com.renrinex.android.asdk.asdk.logcontentprovider")
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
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
                app.startActivity(intent)
                startNextActivity()
                pump(1500)
            }
            "tap" -> {
                val key = command.substringAfter(" ").trim()
                var view = findView(currentActivity()?.window?.decorView, key) ?: return out("  nothing to tap: $key")
                // a finger on a link taps the link; on a label, the row that holds it
                val link = ((view as? TextView)?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java).firstOrNull() }
                while (link == null && !view.isClickable && view.parent is View) view = view.parent as View
                if (link != null) link.onClick(view) else view.performClick()
                pump(500)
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
                shadowOf(currentActivity()).callOnActivityResult(arg.toInt(), if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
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
                currentActivity()?.onBackPressed()
                pump(500)
            }
            "wait" -> pump(arg.toLongOrNull() ?: 1000)
            "screen" -> screen()
            "paid" -> server.markPaid(arg)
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

    private fun await(name: String, timeoutMs: Long = 20000) {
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
