/*
 * Makes an activity's status bar transparent and clears the light-status-bar flag.
 */
package com.renrinex.android.asdk.core.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    /**
     * 将状态栏设置成透明的，状态栏文字变成白色
     */
    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        val decorView = window.decorView
        // The window must draw the system bar backgrounds itself for the statusBarColor set below
        // to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 清除浅色状态栏标志，状态栏字体变为白色
        decorView.systemUiVisibility = (decorView.systemUiVisibility
            and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
        window.statusBarColor = Color.TRANSPARENT
    }
}
