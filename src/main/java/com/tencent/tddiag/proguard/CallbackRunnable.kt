/*
 * Adapts a Kotlin lambda to Runnable; run() just invokes it.
 */
package com.tencent.tddiag.proguard

internal class CallbackRunnable constructor(private val callback: () -> Unit) : Runnable {
  override fun run() {
    callback()
  }
}
