/*
 * Describes the client app and device for server requests, serialized by Gson under the snake_case
 * names given. The empty constructor keeps the defaults; the full one fills every field from the
 * context and the device info.
 */
package com.tencent.tddiag.protocol

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.google.gson.annotations.SerializedName

class ClientInfo() {
    @PlatformType
    var platform: Int = 1
    @SerializedName("sdk_version")
    var sdkVersion: String? = "0.4.11"
    var guid: String? = null
    @SerializedName("app_version")
    var appVersion: String? = null
    @SerializedName("os_version")
    var osVersion: String? = null
    @SerializedName("bundle_id")
    var packageName: String? = null
    var brand: String? = null
    var model: String? = null
    @SerializedName("app_instance_id")
    var appInstanceId: String? = null

    constructor(context: Context, guid: String, uuid: String, deviceInfo: DeviceInfoAdapter, appVersion: String?) : this() {
        platform = 1
        sdkVersion = "0.4.11"

        val packageName = context.packageName
        this.guid = guid
        // A null or empty appVersion falls back to the installed versionName, or to an empty
        // string if the package lookup fails.
        this.appVersion = if (appVersion.isNullOrEmpty()) {
            try {
                context.packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        } else appVersion
        // Stores the API level as text, so level 33 becomes "33".
        this.osVersion = Build.VERSION.SDK_INT.toString()
        this.packageName = packageName
        this.brand = deviceInfo.brand
        this.model = deviceInfo.model
        this.appInstanceId = uuid
    }
}
