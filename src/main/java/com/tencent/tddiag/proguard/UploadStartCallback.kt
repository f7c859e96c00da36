/*
 * Runnable that tells the listener an upload has started, through onStart.
 */
package com.tencent.tddiag.proguard

import com.tencent.tddiag.protocol.UploadListener

internal class UploadStartCallback(private val listener: UploadListener) : Runnable {
  override fun run() {
    listener.onStart()
  }
}
