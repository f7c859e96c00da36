/*
 * Routes error and info log lines to an installed LoggerAdapter, or to android.util.Log while none
 * is set; setLoggerAdapter replaces the single shared adapter.
 */
package com.tencent.tddiag.util

import android.util.Log
import com.tencent.tddiag.protocol.LoggerAdapter

object LogUtil {

  private var loggerAdapter: LoggerAdapter? = null

  fun setLoggerAdapter(v: LoggerAdapter?) {
    loggerAdapter = v
  }

  fun e(tag: String, msg: String, tr: Throwable) {
    loggerAdapter?.printDiagnoseLog(tag, msg, tr) ?: Log.e(tag, msg, tr)
  }

  fun i(tag: String, msg: String) {
    loggerAdapter?.printDiagnoseLog(tag, msg, null) ?: Log.i(tag, msg)
  }

  fun d(tag: String, msg: String) {
  }
}
