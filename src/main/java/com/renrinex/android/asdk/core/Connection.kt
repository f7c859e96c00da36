package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.SpUtils

/**
 * The device ids the SDK holds, grouped by name, for the debug dump after init.
 */
internal object Connection {
    val userDeviceIdGroup: List<String>
        get() = listOf("key_qimei_cache", "key_qimei_36_cache", "key_oaid_cache").map { "$it=" + SpUtils.getSpString(ASDKManager.app, it) }
}
