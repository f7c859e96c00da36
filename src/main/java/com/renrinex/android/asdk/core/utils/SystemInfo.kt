/*
 * Reports device facts: the OS name, the supported ABIs and a user-agent string. The OS check and
 * the user agent are each worked out once and cached.
 */
package com.renrinex.android.asdk.core.utils

import android.annotation.SuppressLint
import android.os.Build
import okhttp3.Request

object SystemInfo {
    private const val SDK_VERSION = "1.0.19"
    private var harmonyCache: Boolean? = null
    val osName: String
        get() = if (isHarmony()) "harmony" else "android"
    private var userAgent: String? = null
    private val lock = Any()

    @SuppressLint("PrivateApi")
    private fun isHarmony(): Boolean {
        harmonyCache?.let {
            return it
        }
        val result: Boolean = try {
            val harmonyClass: Class<*> = Class.forName("com.huawei.system.BuildEx")
            "harmony" == harmonyClass.getMethod("getOsBrand").invoke(harmonyClass)
        } catch (e: Exception) {
            false
        }
        harmonyCache = result
        return result
    }

    val userAgentString: String?
        get() {
            // Double-checked locking means the user agent is built only once, even with concurrent
            // callers.
            if (userAgent == null) {
                synchronized(lock) {
                    if (userAgent == null) {
                        val sysAgent = System.getProperty("http.agent")
                        // Falls back to the bare SDK signature when the system agent is missing or not a valid header value.
                        userAgent = sysAgent?.isEmpty()?.takeIf { !it }
                            ?.let { "$sysAgent; acmegames/asdk/$SDK_VERSION" }?.let {
                                try {
                                    // The builder is used only to check the value: OkHttp rejects
                                    // characters that are not allowed in a header by throwing,
                                    // which selects the fallback.
                                    Request.Builder().header("User-Agent", it)
                                    it
                                } catch (e: Exception) {
                                    "$HTTP_CLIENT_SIGNATURE/$SDK_VERSION"
                                }
                            } ?: "$HTTP_CLIENT_SIGNATURE/$SDK_VERSION"
                    }
                }
            }
            return userAgent
        }
    private const val HTTP_CLIENT_SIGNATURE = "acmegames/asdk"
    fun getSupportedAbis(): Array<String> {
        return Build.SUPPORTED_ABIS
    }
}
