/*
 * Contract for one backend that sends a raw event together with an optional user and device info.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo

internal interface AnalyticsSystem {
    fun initialize()

    fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo)
}
