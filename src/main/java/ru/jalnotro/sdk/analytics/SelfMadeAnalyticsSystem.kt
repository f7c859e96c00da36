/*
 * Sends analytics events to the SDK's own backend, whether or not they have an action. The public
 * send widens an event into a SelfMadeAnalyticsEvent stamped with time, SDK version, package,
 * user, device and Android version. The private send logs it and posts it through
 * AnalyticsNetworkApi on a background coroutine.
 */
package ru.jalnotro.sdk.analytics

import android.os.Build
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent
import ru.jalnotro.sdk.network.AnalyticsNetworkApi

internal class SelfMadeAnalyticsSystem(
    private val sdkVersion: String,
    private val packageName: String,
    private val analyticsNetworkApi: AnalyticsNetworkApi,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AnalyticsSystem {

    /**
     * Nothing to set up; send does not depend on it.
     */
    override fun initialize() {}

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // Map plus keeps the right-hand value, so these fixed "1" values replace any
        // product_amount or operation_code the event supplied.
        val params = event.params +
                ("product_amount" to "1") +
                ("operation_code" to "1")

        send(
            SelfMadeAnalyticsEvent(
                actionName = event.eventLabel,
                createDateTime = Calendar.getInstance(),
                sdkVersion = sdkVersion,
                packageName = packageName,
                userId = user?.id ?: "",
                deviceId = deviceInfo.deviceId,
                advertisingId = deviceInfo.advertisingId,
                androidSdkNum = Build.VERSION.SDK_INT,
                params = params
            )
        )
    }

    private fun send(event: SelfMadeAnalyticsEvent) {
        logsManager.d("SelfMadeAnalyticsEvent $event")
        // Fire-and-forget: send returns before the request finishes, and a failure reaches only
        // the exception handler.
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            analyticsNetworkApi.sendEvent(event)
        }
    }
}
