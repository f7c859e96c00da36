/*
 * Wraps a Context so that asking it for the package manager yields an AppIdPackageManager built
 * over the real one, carrying the console app id.
 */
package com.renrinex.android.asdk.channel.rustore

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import com.renrinex.android.asdk.channel.rustore.init.AppIdPackageManager

class PayContextWrapper(
    private val baseContext: Context,
    private val consoleAppId: String
) : ContextWrapper(baseContext) {
    override fun getPackageManager(): PackageManager {
        // A fresh wrapper is built on every call, with this wrapper passed as its context.
        return AppIdPackageManager(this, baseContext.packageManager, consoleAppId)
    }
}
