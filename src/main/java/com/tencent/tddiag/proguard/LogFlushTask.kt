/*
 * Flushes the log; failures are rethrown unless DebugConfig.debug is false, then printed.
 */
package com.tencent.tddiag.proguard

internal class LogFlushTask : Runnable {
  override fun run() {
    runCatching {
      TDDiagCore.loggerAdapter.flushLog()
    }.onFailure {
      if (DebugConfig.debug != false) {
        throw it
      }
      it.printStackTrace()
    }
  }
}
