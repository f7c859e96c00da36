/*
 * Holds device and session details as a kotlinx.serialization model, mapping some properties to
 * snake_case keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without SerialName serialize under their Kotlin names; annotated ones use the given
 * key.
 */
@Serializable
data class DeviceInfo(
    var source: String,

    @SerialName(value = "app_version")
    var appVersion: String,

    var mac: String,

    @SerialName(value = "user_agent")
    var userAgent: String,

    @SerialName(value = "channel_source")
    var channelSource: String,

    var remark: String,

    var imei: String,

    var mid: String,

    var guid: String,

    @SerialName(value = "login_token")
    var loginToken: String,
) {
    companion object {
        /**
         * Shared instance whose ten fields are all empty strings.
         */
        val EMPTY = DeviceInfo("", "", "", "", "", "", "", "", "", "")
    }
}
