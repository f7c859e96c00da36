/*
 * Builds the SDK's object graph once from the application, the SDK version and the options, and
 * exposes each service as a property. Kotlin runs the property initializers top to bottom, so each
 * service is declared below everything it receives: for example, the network manager comes after
 * the access-token provider, and the analytics manager comes after both analytics systems. The
 * logging flag and the application id from the options feed several services. A single shared
 * exception handler sends coroutine failures to the logs manager. Every service is created eagerly
 * when DI is constructed.
 */
package ru.jalnotro.sdk.utlis

import android.app.Application

import androidx.room.Room

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlinx.coroutines.CoroutineExceptionHandler

import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.AnalyticsManagerImpl
import ru.jalnotro.sdk.analytics.AnalyticsSystem
import ru.jalnotro.sdk.analytics.DeviceInfoManager
import ru.jalnotro.sdk.analytics.DeviceInfoManagerImpl
import ru.jalnotro.sdk.analytics.SelfMadeAnalyticsSystem
import ru.jalnotro.sdk.analytics.YandexMetricaAnalyticsSystem
import ru.jalnotro.sdk.api.EnvironmentInfoProvider
import ru.jalnotro.sdk.api.EnvironmentInfoProviderImpl
import ru.jalnotro.sdk.api.NetworkRequestsControllerFactoryImpl
import ru.jalnotro.sdk.api.SdkApiClientDispatcherImpl
import ru.jalnotro.sdk.api.SdkApiClientFactory
import ru.jalnotro.sdk.api.SdkApiClientFactoryImpl
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.authorization.AuthorizationManagerImpl
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.authorization.UserIdProviderImpl
import ru.jalnotro.sdk.log.AndroidLogsWriter
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.log.LogsManagerImpl
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.network.AccessTokenProvider
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.network.NetworkManagerImpl
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.payment.PaymentManagerImpl
import ru.jalnotro.sdk.stand.StandManager
import ru.jalnotro.sdk.stand.StandManagerImpl
import ru.jalnotro.sdk.storage.SdkDataBase
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.storage.SessionStorageImpl

internal class DI(application: Application, sdkVersion: String, options: SdkApiOptions) {

    val sessionStorage: SessionStorage = SessionStorageImpl()

    /**
     * When withLogs is false the manager gets an empty writer list, so no Android log writer is
     * attached.
     */
    val logsManager: LogsManager = LogsManagerImpl(
        if (options.withLogs) listOf(AndroidLogsWriter()) else emptyList()
    )

    /**
     * Passed to the authorization, analytics and dispatcher components, so coroutine exceptions
     * they route here are logged with the message "Coroutine error".
     */
    val loggingCoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        logsManager.e(message = "Coroutine error", exception)
    }

    val standManager: StandManager = StandManagerImpl(application.applicationContext)

    val deviceInfoManager: DeviceInfoManager = DeviceInfoManagerImpl(application.applicationContext)

    val authorizationManager: AuthorizationManager = AuthorizationManagerImpl(
        applicationContext = application.applicationContext,
        appId = options.applicationId,
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
    )

    /**
     * The network manager and the user id provider both receive this one instance.
     */
    val accessTokenProvider: AccessTokenProvider = AccessTokenProvider(authorizationManager)

    val networkManager: NetworkManager = NetworkManagerImpl(
        accessTokenProvider,
        options.withLogs,
        standManager,
    )

    /**
     * Gets the network manager's analytics API, which is why networkManager must be initialized
     * above it.
     */
    val selfMadeAnalyticsSystem: AnalyticsSystem = SelfMadeAnalyticsSystem(
        sdkVersion,
        application.packageName,
        networkManager.analyticsNetworkApi,
        logsManager,
        loggingCoroutineExceptionHandler,
    )

    val yandexMetricaAnalyticsSystem: AnalyticsSystem = YandexMetricaAnalyticsSystem(
        application,
        sdkVersion,
        options,
    )

    val gson: Gson = GsonBuilder().create()

    val userIdProvider: UserIdProvider = UserIdProviderImpl(
        accessTokenProvider,
        gson,
        logsManager,
    )

    /**
     * Receives both analytics systems as a list. The payment manager and the client factory below
     * depend on it, so it must be created before them.
     */
    val analyticsManager: AnalyticsManager = AnalyticsManagerImpl(
        deviceInfoManager,
        authorizationManager,
        listOf(
            selfMadeAnalyticsSystem,
            yandexMetricaAnalyticsSystem
        ),
        logsManager,
        loggingCoroutineExceptionHandler,
    )

    /**
     * fallbackToDestructiveMigration lets Room drop and recreate the tables when the schema
     * version changes without a migration, so stored data is lost on such an upgrade.
     */
    val database: SdkDataBase = Room
        .databaseBuilder<SdkDataBase>(
            application.applicationContext,
            SdkDataBase::class.java,
            "database_jalnotro_sdk",
        )
        .fallbackToDestructiveMigration()
        .build()

    /**
     * isDebug is true for every environment except RELEASE.
     */
    val paymentManager: PaymentManager = PaymentManagerImpl(
        application.applicationContext,
        logsManager,
        sessionStorage,
        analyticsManager,
        isDebug = options.environment != SdkApiEnvironment.RELEASE,
        options.applicationId,
        authorizationManager
    )

    val sdkApiClientFactory: SdkApiClientFactory = SdkApiClientFactoryImpl(
        options.applicationId,
        networkManager,
        analyticsManager,
        paymentManager,
        logsManager,
        userIdProvider,
    )

    /**
     * Gets the DAO for acknowledged purchases from the database, and a fresh
     * NetworkRequestsControllerFactoryImpl that is created here and not kept as a property.
     */
    val clientDispatcher = SdkApiClientDispatcherImpl(
        options.applicationId,
        networkManager,
        authorizationManager,
        database.acknowledgedPurchaseDao(),
        logsManager,
        loggingCoroutineExceptionHandler,
        sdkApiClientFactory,
        NetworkRequestsControllerFactoryImpl(),
    )

    val environmentInfoProvider: EnvironmentInfoProvider = EnvironmentInfoProviderImpl(options)
}
