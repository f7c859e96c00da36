/*
 * Serializable holder for a private key and two APK signature strings, read from snake_case JSON
 * fields.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Encryption(
    @SerialName("private_key")
    val privateKey: String = "",
    @SerialName("apk_sign")
    val apkSign: String = "",
    @SerialName("debug_apk_sign")
    val debugApkSign: String = ""
)
