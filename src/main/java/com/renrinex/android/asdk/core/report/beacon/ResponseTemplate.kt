package com.renrinex.android.asdk.core.report.beacon

import com.tencent.beacon.e.b_2
import com.tencent.beacon.e.g_2
import com.tencent.beacon.pack.ResponsePackageV2

/**
 * The encoded Beacon reply package (result 0) that BeaconHttpAdapter stamps with the server time.
 */
object ResponseTemplate {
    val bytes: ByteArray by lazy {
        val out = com.tencent.beacon.pack.b_2()
        ResponsePackageV2().writeTo(out)
        if (b_2.a().j()) {
            com.tencent.beacon.base.util.b_2.b(out.b(), 2, 3, g_2.b().a())
        } else {
            com.tencent.beacon.base.util.b_2.b(out.b(), 2)
        }
    }
}
