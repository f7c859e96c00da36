/*
 * Reads network details for reporting. getNetworkType2 maps the current connection to a small
 * code: 0 none, unknown or no permission, 1 Wi-Fi, 2 2G-class, 3 3G-class, 4 LTE or IWLAN, 5 NR.
 * Above Android P it uses NetworkCapabilities together with TelephonyManager's network type. On
 * older versions it reads the deprecated NetworkInfo type and subtype, with a subtype-name check
 * as a last resort. getWifiMacAddress formats the hardware address of the interface named wlan0.
 */
package com.renrinex.android.asdk.core.utils

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.renrinex.android.asdk.core.log.logger
import java.net.NetworkInterface
import java.util.Collections

object NetworkUtils {

    fun getNetworkType2(context: Application): Int {
        // 0 is PackageManager.PERMISSION_GRANTED; without ACCESS_NETWORK_STATE the code is 0
        // before any system service is touched.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE) != 0) {
            return 0
        }
        // Strictly greater, so only API 29 and up take this path; P itself uses the NetworkInfo
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = cm.activeNetwork ?: return 0
                // A null capabilities result throws here and is caught below, giving 0.
                val networkCapabilities = cm.getNetworkCapabilities(network)!!
                // Wi-Fi is checked before cellular, so a network with both transports reports 1.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 1
                }
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 0
                }
                // The radio type comes from TelephonyManager rather than the network object; any
                // exception here, for example a permission refusal, falls to the catch and gives
                // 0.
                val mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return when (mTelephonyManager.networkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> 2
                    TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 3
                    // 19: LTE carrier aggregation, hidden in the SDK
                    TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE, 19 -> 4
                    TelephonyManager.NETWORK_TYPE_NR -> 5
                    else -> 0
                }
            } catch (e: Exception) {
                logger.error("tag:{${"Oo"}}, msg:{${e.message ?: ""}}")
                return 0
            }
        }
        var networkInfo: NetworkInfo? = null
        try {
            networkInfo =
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getActiveNetworkInfo()
        } catch (e: Exception) {
            logger.error("tag:{${"Oo"}}, msg:{${e.message ?: ""}}")
        }
        // Reached on P and below, or when the capability path cannot run; a missing or unavailable
        // network gives 0.
        return if (networkInfo == null || !networkInfo.isAvailable) {
            0
        } else when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> when (networkInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> 2
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 3
                // 19: LTE carrier aggregation, hidden in the SDK
                TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE, 19 -> 4
                TelephonyManager.NETWORK_TYPE_NR -> 5
                else -> {
                    // Unmapped subtypes are matched by name, ignoring case: names containing
                    // TD-SCDMA, WCDMA or CDMA2000 count as 3; any other name, or a failure reading
                    // it, gives 0.
                    try {
                        val networkTypeName = networkInfo.subtypeName
                        when {
                            networkTypeName.contains("TD-SCDMA", true) -> 3
                            networkTypeName.contains("WCDMA", true) -> 3
                            networkTypeName.contains("CDMA2000", true) -> 3
                            else -> 0
                        }
                    } catch (e: Exception) {
                        0
                    }
                }
            }
            else -> 0
        }
    }

    /**
     * Returns an empty string when there is no wlan0 interface, it has no hardware address, or
     * enumeration throws.
     */
    fun getWifiMacAddress(): String {
        try {
            for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equals(networkInterface.name, true)) {
                    val hardwareAddress = networkInterface.hardwareAddress ?: return ""
                    val sb = StringBuilder()
                    for (b in hardwareAddress) {
                        // %02X on a Byte prints it unsigned, so bytes 0x02, 0x00, 0xAB give
                        // "02:00:AB:" before the trailing colon is dropped.
                        sb.append(String.format("%02X:", b))
                    }
                    if (sb.isNotEmpty()) {
                        sb.deleteCharAt(sb.length - 1)
                    }
                    return sb.toString()
                }
            }
        } catch (ex: Exception) {
            logger.error("tag:{${"Oo"}}, msg:{${"Get mac address exception. ${ex.message}"}}")
        }
        return ""
    }
}
