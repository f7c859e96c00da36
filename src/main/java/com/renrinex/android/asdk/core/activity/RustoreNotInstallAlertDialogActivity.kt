package com.renrinex.android.asdk.core.activity

import android.app.Activity
import android.os.Bundle
import com.renrinex.android.asdk.core.ASDKManager

/**
 * Hosts the RuStore-not-installed dialog when the SDK has no Activity to show it on; closes with it.
 */
class RustoreNotInstallAlertDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ASDKManager.showRustoreNotInstallDialog(this) { finish() }
    }
}
