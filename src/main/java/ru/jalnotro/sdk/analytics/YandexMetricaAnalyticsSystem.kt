/*
 * Forwards events to Yandex Metrica, and does nothing unless options.enableAnalytics is set.
 * initialize activates the library with a key chosen by environment. send then reports each event
 * that has an action under a composed name with a shared payload, and for PaymentSuccess it also
 * reports revenue with that same payload.
 */
package ru.jalnotro.sdk.analytics

import android.app.Application
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.util.Currency
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

internal class YandexMetricaAnalyticsSystem(
    private val application: Application,
    private val sdkVersion: String,
    private val options: SdkApiOptions
) : AnalyticsSystem {

    private val packageName: String = application.packageName

    override fun initialize() {
        if (options.enableAnalytics) {
            // Only the RELEASE environment gets the release key; every other environment gets the
            // debug key.
            val appKey =
                if (options.environment == SdkApiEnvironment.RELEASE) "YANDEX_METRICA_RELEASE_API_KEY"
                else "YANDEX_METRICA_DEBUG_API_KEY"

            // Crash reporting is always on; library logs are added only when options.withLogs is
            // set.
            val configBuilder = YandexMetricaConfig.newConfigBuilder(appKey).withCrashReporting(true)
            if (options.withLogs) {
                configBuilder.withLogs()
            }

            val config = configBuilder.build()
            YandexMetrica.activate(application.applicationContext, config)
            YandexMetrica.enableActivityAutoTracking(application)
        }
    }

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // Events without an action are dropped here, so they reach neither reportEvent nor revenue
        // reporting.
        if (options.enableAnalytics && event.eventAction != null) {
            val payload = getEventPayload(event, user, deviceInfo)
            YandexMetrica.reportEvent(
                getEventName(event),
                payload
            )
            if (event is PaymentSuccess) {
                sendRevenue(event, payload)
            }
        }
    }

    /**
     * For example, action "open", label "pay" and package "a.b" give "jalnotro-open-pay-a.b".
     */
    private fun getEventName(event: RawAnalyticsEvent): String =
        "jalnotro-${event.eventAction}-${event.eventLabel}-$packageName"

    /**
     * The payload is built from fixed text, the package, options and the user's ssoGuid. With an
     * ssoGuid it carries userId and userAuth 1; otherwise userAuth is 0 and userId is absent.
     */
    private fun getEventPayload(
        event: RawAnalyticsEvent,
        user: BazarUser?,
        deviceInfo: DeviceInfo
    ): Map<String, Any> = mutableMapOf<String, Any>().apply {
        // Milliseconds since the epoch at the moment of sending.
        this["timeStamp"] = System.currentTimeMillis()
        this["projectName"] = "jalnotro"
        this["screenName"] = "/jalnotro"
        this["actionGroup"] = "non_interactions"
        this["productName"] = packageName
        this["productId"] = options.applicationId
        this["touchPoint"] = "sdk"

        val ssoGuid = user?.ssoGuid
        if (ssoGuid != null) {
            this["userId"] = ssoGuid
            this["userAuth"] = 1
        } else {
            this["userAuth"] = 0
        }
    }

    private fun sendRevenue(event: PaymentSuccess, payload: Map<String, Any>) {
        // Price is scaled to micros and truncated, so 99.5 becomes 99500000. The currency is
        // always RUB, and the payload map is attached as its toString text.
        val revenue = Revenue.newBuilderWithMicros(
            (event.price * 1000000).toLong(),
            Currency.getInstance("RUB")
        )
            .withProductID(event.productGuid)
            .withPayload(payload.toString())
            .build()

        YandexMetrica.reportRevenue(revenue)
    }
}
