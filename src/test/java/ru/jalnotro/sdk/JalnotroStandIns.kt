package ru.jalnotro.sdk

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.auth.ipc.RemoteAuthService
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.server.JalnotroServer

/**
 * Test wiring: the store server stand-in on loopback, the store app's auth service bound through
 * Robolectric, and a fresh SDK (its process-wide state reset) pointed at the server.
 */
internal class JalnotroStandIns : AutoCloseable {

    val app: Application = ApplicationProvider.getApplicationContext()
    val server = JalnotroServer()

    init {
        resetSdk()
        RemoteAuthService.answerCode = RemoteAuthService.SIGNED_IN
        // Every device has one; Robolectric's has none until set.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        editMetaData { putString("ru.jalnotro.sdk.BASE_URL", server.baseUrl) }
        val component = ComponentName(STORE_PACKAGE, RemoteAuthService::class.java.name)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(RemoteAuthService.ACTION),
            ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply {
                    packageName = component.packageName
                    name = component.className
                }
            }
        )
        shadowOf(app).setComponentNameAndServiceForBindService(component, RemoteAuthService.binder)
    }

    /** The app's manifest meta-data, as the SDK reads it. */
    fun editMetaData(edit: Bundle.() -> Unit) {
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        appInfo.metaData = Bundle(appInfo.metaData ?: Bundle()).apply(edit)
    }

    fun uninstallStoreApp() {
        shadowOf(app.packageManager).removeResolveInfosForIntent(Intent(RemoteAuthService.ACTION), STORE_PACKAGE)
    }

    /** As the channel does it: logs per debug flag, analytics off. */
    fun initSdk(withLogs: Boolean = false) {
        SdkApiClientDispatcher.init(
            app,
            SdkApiOptions.Builder(APP_ID).setLogsUsing(withLogs).setAnalyticsEnable(false).build()
        )
    }

    fun requestClient(loginIfAbsent: Boolean = true): Result<SdkApiClient> {
        val result = requestClientAsync(loginIfAbsent)
        return await { result.get() }
    }

    /** Holds the callback's answer once it comes. */
    fun requestClientAsync(loginIfAbsent: Boolean = true): AtomicReference<Result<SdkApiClient>?> {
        val result = AtomicReference<Result<SdkApiClient>?>()
        SdkApiClientDispatcher.get().requestClient(loginIfAbsent, object : SdkApiClientCallback {
            override fun success(client: SdkApiClient) {
                result.set(Result.success(client))
            }

            override fun error(throwable: Throwable) {
                result.set(Result.failure(throwable))
            }

            override fun connectInProgress() {}
        })
        return result
    }

    /** Starts the activity the SDK asked for, as the system would. */
    fun <T : Activity> startRequested(activityClass: Class<T>): T {
        val intent = await { shadowOf(app).nextStartedActivity }
        check(intent.component?.className == activityClass.name) { "Started ${intent.component}" }
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /** Runs the store's screen that host launched for a result and hands its result back. */
    fun <T : Activity> relayStoreScreen(host: Activity, storeScreen: Class<T>) {
        val forResult = await { shadowOf(host).nextStartedActivityForResult }
        check(forResult.intent.component?.className == storeScreen.name) { "Launched ${forResult.intent.component}" }
        val store = Robolectric.buildActivity(storeScreen, forResult.intent).create().get()
        shadowOf(host).receiveResult(forResult.intent, shadowOf(store).resultCode, shadowOf(store).resultIntent)
    }

    override fun close() {
        server.close()
    }

    companion object {
        const val APP_ID = "jalnotro-app-1"
        const val STORE_PACKAGE = "ru.jalnotro"

        /** Runs the main looper until value gives non-null, for up to 10 s. */
        fun <T> await(value: () -> T?): T {
            val deadline = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                value()?.let { return it }
                Thread.sleep(10)
            }
            fail("Timed out")
            throw AssertionError()
        }

        /** SdkApiClientDispatcher.init runs once per process; each test starts from a new process state. */
        private fun resetSdk() {
            val holder = SdkApiClientDispatcher.Companion::class.java
            for (owner in listOf(holder, SdkApiClientDispatcher::class.java)) {
                for (field in owner.declaredFields) {
                    if (field.name == "isInitialized" || field.name == "isMainProcess") {
                        field.isAccessible = true
                        field.setBoolean(if (java.lang.reflect.Modifier.isStatic(field.modifiers)) null else SdkApiClientDispatcher.Companion, false)
                    }
                }
            }
        }
    }
}
