/*
 * Caches the current process name and two process flags. The name is resolved on first use, from
 * Application.getProcessName on Android P and later or through reflection otherwise, and an empty
 * string is cached if reflection fails. isMainProcess compares the name with the package name
 * once. The host flag must be set before isHostProcess is read.
 */
package com.tencent.tddiag.util

import android.app.Application
import android.content.Context
import android.os.Build

object ProcessUtil {

  private const val TAG = "ProcessUtil"

  private lateinit var processName: String

  private var hostProcess: Boolean? = null
  private var mainProcess: Boolean? = null

  @JvmStatic
  fun getProcessName(): String {
    if (!::processName.isInitialized) {
      processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
      } else {
        try {
          val activityThread = Class.forName("android.app.ActivityThread")
          val declaredMethod = activityThread.getDeclaredMethod("currentProcessName")
          declaredMethod.invoke(null) as String
        } catch (e: Exception) {
          LogUtil.e(TAG, "get process name error", e)
          ""
        }
      }
    }
    return processName
  }

  fun isHostProcess(): Boolean {
    return hostProcess ?: throw IllegalStateException("call TDDiag.initialize() first")
  }

  fun isMainProcess(context: Context): Boolean {
    return mainProcess ?: (getProcessName() == context.packageName).also {
      mainProcess = it
    }
  }

  fun setHostProcess(v: Boolean) {
    hostProcess?.let {
      // Setting the same value again is allowed; only a conflicting value throws.
      if (it != v) {
        throw IllegalStateException("host process already set")
      }
    }
    hostProcess = v
  }
}
