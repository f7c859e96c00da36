/*
 * Names each thread tddiag_upload_ followed by the next value of UploadManager's shared counter.
 */
package com.tencent.tddiag.proguard

import java.util.concurrent.ThreadFactory

internal class UploadThreadFactoryRef : ThreadFactory {
  override fun newThread(r: Runnable) = Thread(
    r,
    "tddiag_upload_${UploadManager.threadCounter.getAndIncrement()}",
  )
}
