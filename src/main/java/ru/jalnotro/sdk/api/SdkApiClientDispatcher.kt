/*
 * Holds the process-wide SDK entry point in companion state shared by every caller: di,
 * isInitialized and isMainProcess. init() must run first; it checks the manifest version value,
 * builds the DI container once and records an SdkInit analytics event, and get() and the
 * properties then serve what that container built. Before init() every getter throws
 * SdkNotInitializedException. In a process other than the main one init() only marks the SDK
 * initialized, so get() hands out a stub whose methods all throw and the public properties throw
 * MustCallAtMainProcessException.
 */
package ru.jalnotro.sdk.api

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import ru.jalnotro.sdk.analytics.SdkInit
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.MustCallAtMainProcessException
import ru.jalnotro.sdk.exception.SdkNotInitializedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.utlis.DI

interface SdkApiClientDispatcher {

    /**
     * Сообщает о каждом новом платеже
     */
    fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer

    /**
     * Необходимо вызывать только после того, как пользователь получил покупку в соответствии с условиями продажи
     * и его аккаунт на сайте (в приложении) разработчика соответствует покупке.
     */
    @Deprecated(
        message = "Deprecated for products and don't work for subscriptions. " +
                "Pass `NewPurchaseResult.Success` parameter instead"
    )
    fun acknowledgePurchase(purchaseToken: String)

    /**
     * Необходимо вызывать только после того, как пользователь получил покупку в соответствии с условиями продажи
     * и его аккаунт на сайте (в приложении) разработчика соответствует покупке.
     */
    fun acknowledgePurchase(purchase: NewPurchaseResult.Success)

    fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer

    fun requestClient(callback: SdkApiClientCallback)

    fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback)

    companion object {

        private const val SDK_VERSION_PROPERTY_NAME = "ru.jalnotro.sdk.VERSION_CODE"

        // Assigned only on the main-process path of init().
        private lateinit var di: DI
        // Becomes true after the first completed init() in any process, so later init() calls are
        // ignored even with different options.
        private var isInitialized = false
        private var isMainProcess = false

        // Throws VersionNotFoundException when the meta-data bundle is absent or its value under
        // SDK_VERSION_PROPERTY_NAME differs from 80001. If the package lookup or the read itself
        // throws, no exception escapes and the check passes.
        private fun checkSdkVersion(context: Context) {
            val applicationInfoResult = runCatching {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            }
            if (applicationInfoResult.isSuccess) {
                val applicationInfo = applicationInfoResult.getOrThrow()
                // A missing key yields the default -1, which is not 80001, so init() throws.
                val metadataResult = runCatching { applicationInfo.metaData?.getInt(SDK_VERSION_PROPERTY_NAME, -1) }
                if (metadataResult.isSuccess) {
                    val metadata = metadataResult.getOrNull()
                    if (metadata == null || metadata != 80001) {
                        throw VersionNotFoundException
                    }
                }
            }
        }

        @Suppress("DEPRECATION")
        private fun getProcessName(application: Application): String? {
            val processId = Process.myPid()
            val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                if (process.pid == processId) {
                    return process.processName;
                }
            }
            return null
        }

        // Builds default options from the application id alone and delegates to the full overload.
        fun init(application: Application, applicationId: String) {
            init(application, SdkApiOptions.Builder(applicationId).build())
        }

        fun init(application: Application, options: SdkApiOptions) {
            if (!isInitialized) {
                if (isMainProcess(application)) {
                    val context = application.applicationContext
                    // The version check runs before any field is set, so if it throws,
                    // isInitialized stays false and init() can be called again.
                    checkSdkVersion(context)
                    isMainProcess = true
                    di = DI(application, "0.8.0", options)
                    // Analytics is initialized before the SdkInit event is recorded.
                    di.analyticsManager.initialize()
                    di.analyticsManager.record(SdkInit())
                }
                // Set in both process kinds, so a non-main process still passes the guard in
                // get().
                isInitialized = true
            }
        }

        // The main Android process is named after the package, so any other name, or a null
        // lookup, counts as not main.
        fun isMainProcess(application: Application): Boolean {
            return application.packageName == getProcessName(application)
        }

        fun get(): SdkApiClientDispatcher {
            if (!isInitialized) throw SdkNotInitializedException()
            // Outside the main process a new stub is created on every call.
            return if (isMainProcess) di.clientDispatcher else SdkApiClientDispatcherStub()
        }

        // Each public property checks initialization first, then the main process, before reading
        // from di.
        val isDebug: Boolean
            get() {
                if (!isInitialized) {
                    throw SdkNotInitializedException()
                }
                if (!isMainProcess) {
                    throw MustCallAtMainProcessException()
                }
                return di.environmentInfoProvider.isDebug
            }

        val sdkVersionCode: Int
            get() {
                if (!isInitialized) {
                    throw SdkNotInitializedException()
                }
                if (!isMainProcess) {
                    throw MustCallAtMainProcessException()
                }
                return di.environmentInfoProvider.versionCode
            }

        val sdkVersion: String
            get() {
                if (!isInitialized) {
                    throw SdkNotInitializedException()
                }
                if (!isMainProcess) {
                    throw MustCallAtMainProcessException()
                }
                return di.environmentInfoProvider.version
            }

        val environmentName: String
            get() {
                if (!isInitialized) {
                    throw SdkNotInitializedException()
                }
                if (!isMainProcess) {
                    throw MustCallAtMainProcessException()
                }
                return di.environmentInfoProvider.environmentName
            }

        internal val authorizationManager: AuthorizationManager get() = if (!isInitialized) throw SdkNotInitializedException() else di.authorizationManager

        internal val paymentManager: PaymentManager get() = if (!isInitialized) throw SdkNotInitializedException() else di.paymentManager

        internal val logsManager: LogsManager get() = if (!isInitialized) throw SdkNotInitializedException() else di.logsManager

    }

}
