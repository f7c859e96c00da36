/*
 * Reads three device identifiers and writes them to the SDK logger in a single info line.
 */
package com.renrinex.android.asdk.core

import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.qmsp.sdk.u.U

private suspend fun logDeviceIds() {
    // An exception or a null value becomes an empty string, so one missing identifier does not
    // stop the others or the log line.
    val androidId = try {
        Settings.Secure.getString(
            ASDKManager.app.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""
    } catch (_: Exception) {
        ""
    }
    val gaid = try {
        AdvertisingIdClient.getAdvertisingIdInfo(ASDKManager.app).id ?: ""
    } catch (_: Exception) {
        ""
    }
    val oaid = try {
        U.getOAIDSync(ASDKManager.app)
    } catch (_: Exception) {
        ""
    }
    ASDKManager.logger.info("ASDK init succeed, your android_id=${androidId}, gaid=${gaid}, oaid=${oaid}")
}
