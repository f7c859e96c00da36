/*
 * Adapts a lambda to Runnable; TDDiagCore posts it with a delay.
 */
package com.tencent.tddiag.proguard

internal class DelayedCallbackRunnable constructor(private val callback: () -> Unit) : Runnable {
  override fun run() {
    callback()
  }
}
