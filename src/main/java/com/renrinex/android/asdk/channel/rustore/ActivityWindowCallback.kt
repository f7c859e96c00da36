package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.view.KeyEvent
import android.view.Window

/**
 * Stands in for the activity's window callback: every call goes to the original one, and a back
 * key press also runs [onBack].
 */
class ActivityWindowCallback(
    activity: Activity,
    private val onBack: () -> Unit,
    private val original: Window.Callback = activity.window.callback
) : Window.Callback by original {
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) onBack()
        return original.dispatchKeyEvent(event)
    }
}
