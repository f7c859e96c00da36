/*
 * Builds DeviceInfo from the Android ID and the Google advertising ID. The first result is cached
 * in memory, so later calls return it without I/O.
 */
package ru.jalnotro.sdk.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.model.DeviceInfo

internal class DeviceInfoManagerImpl(private val context: Context) : DeviceInfoManager {

    private var instance: DeviceInfo? = null

    @SuppressLint("HardwareIds")
    override suspend fun getDeviceInfo(): DeviceInfo {
        // Copied to a local so Kotlin can smart-cast it, since the mutable property itself cannot
        // be.
        val instance = instance
        if (instance == null) {
            return withContext(Dispatchers.IO) {
                // A missing Play Services install yields an empty advertising ID instead of
                // failing; other exceptions from the lookup still propagate.
                val gsaId = try {
                    AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
                } catch (ex: GooglePlayServicesNotAvailableException) {
                    ""
                }

                val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                return@withContext DeviceInfo(
                    deviceId = deviceId,
                    advertisingId = gsaId
                )
            }.also {
                this@DeviceInfoManagerImpl.instance = it
            }
        } else {
            return instance
        }
    }
}
