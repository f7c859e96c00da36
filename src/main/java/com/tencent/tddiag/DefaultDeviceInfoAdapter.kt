/*
 * Supplies the device brand and model from the android.os.Build constants.
 */
package com.tencent.tddiag

import android.os.Build
import com.tencent.tddiag.protocol.DeviceInfoAdapter

class DefaultDeviceInfoAdapter : DeviceInfoAdapter {
    override val brand: String
        get() = Build.BRAND

    override val model: String
        get() = Build.MODEL
}
