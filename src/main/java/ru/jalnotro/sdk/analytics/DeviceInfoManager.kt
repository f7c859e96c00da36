/*
 * Supplies device identifiers for analytics; implementations may suspend to fetch them.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.DeviceInfo

internal interface DeviceInfoManager {

    suspend fun getDeviceInfo(): DeviceInfo
}
