/*
 * Reports progress as a whole percentage: a progress of 3 out of a total of 8 gives 37.5, which
 * rounds to 38.
 */
package com.tencent.tddiag.proguard

import com.tencent.tddiag.protocol.UploadListener
import kotlin.math.roundToInt

internal class UploadProgressRunnable constructor(
  private val listener: UploadListener,
  uploadManager: UploadManager,
  private val progress: Int,
  private val total: Int,
) : Runnable {
  override fun run() {
    listener.onProgress((progress.toFloat() / total * 100).roundToInt())
  }
}
