/*
 * Runnable that tells the listener an upload failed with code 1, no network.
 */
package com.tencent.tddiag.proguard

import com.tencent.tddiag.protocol.UploadListener

internal class NoNetworkCallback(private val listener: UploadListener) : Runnable {
  override fun run() {
    listener.onFail(1, "no network")
  }
}
