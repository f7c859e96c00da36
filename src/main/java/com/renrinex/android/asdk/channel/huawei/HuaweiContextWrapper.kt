/*
 * Hands Huawei IAP a context whose package manager is an AppIdPackageManager built from the real
 * one and the string "appid=" followed by HuaweiChannel.appId.
 */
package com.renrinex.android.asdk.channel.huawei

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import com.renrinex.android.asdk.channel.huawei.init.AppIdPackageManager

class HuaweiContextWrapper(
    context: Context
) : ContextWrapper(context) {
    override fun getPackageManager(): PackageManager {
        return AppIdPackageManager(
            this, baseContext.packageManager, "appid=${HuaweiChannel.appId}"
        )
    }
}
