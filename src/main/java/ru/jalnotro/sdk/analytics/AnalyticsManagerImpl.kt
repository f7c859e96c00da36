/*
 * Sends each analytics event to every configured AnalyticsSystem, attaching the selected user and
 * the device info fetched off the caller's thread.
 */
package ru.jalnotro.sdk.analytics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.log.LogsManager

internal class AnalyticsManagerImpl(
    private val deviceInfoManager: DeviceInfoManager,
    private val authorizationManager: AuthorizationManager,
    private val analyticsSystems: List<AnalyticsSystem>,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AnalyticsManager {

    override fun initialize() {
        analyticsSystems.forEach {
            it.initialize()
        }
    }

    /**
     * Returns right after logging, because sending runs in GlobalScope. An exception from the
     * lookups or from a send goes only to the handler and skips the remaining systems for that
     * event.
     */
    override fun record(event: RawAnalyticsEvent) {
        logsManager.d("Record event: $event")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            val user = authorizationManager.getSelectedUser()
            val info = deviceInfoManager.getDeviceInfo()

            analyticsSystems.forEach {
                it.send(event, user, info)
            }
        }
    }
}
