/*
 * Starts and finishes DialogActivity and keeps its static isLoginCallback flag in step: opening
 * sets the flag to false and closing sets it to true.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object DialogLauncher {
    @JvmStatic
    fun openDialog(context: Context, data: Uri?) {
        val intent = Intent(context, DialogActivity::class.java)
        intent.data = data
        // A context that is not an Activity has no task to join, so Android needs
        // FLAG_ACTIVITY_NEW_TASK to start the activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        DialogActivity.isLoginCallback = false
    }

    @JvmStatic
    fun closeDialog() {
        DialogActivity.instance?.let {
            it.finish()
            DialogActivity.instance = null
        }
        DialogActivity.isLoginCallback = true
    }
}
