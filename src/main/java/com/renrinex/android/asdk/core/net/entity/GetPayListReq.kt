/*
 * Request payload serialized with kotlinx.serialization, each field written under the snake_case
 * key set by its @SerialName.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields except packageNames are var, so they can be reassigned after construction.
 */
@Serializable
data class GetPayListReq(
    @SerialName("app_id")
    var appId: String,
    @SerialName("ts")
    var ts: Long,
    @SerialName("user_id")
    var userId: String,
    @SerialName("channel")
    var channel: String,
    @SerialName("device")
    var device: DeviceInfo,
    @SerialName("package_names")
    val packageNames: List<String>
)
