/*
 * Carries one analytics action with its creation time, the app, user, device and SDK identifiers,
 * and free-form parameters.
 */
package ru.jalnotro.sdk.model

import java.util.Calendar

data class SelfMadeAnalyticsEvent(
    val actionName: String,
    val createDateTime: Calendar,
    val sdkVersion: String,
    val packageName: String,
    val userId: String,
    val deviceId: String,
    val advertisingId: String,
    val androidSdkNum: Int,
    val params: Map<String, Any>
)
