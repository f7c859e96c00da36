package com.tencent.tddiag.protocol

/**
 * Upload callbacks, posted on the main thread.
 */
interface UploadListener {
    fun onStart()

    fun onProgress(progress: Int)

    fun onSuccess()

    fun onFail(@UploadLogFailReasonType reasonType: Int, msg: String)
}
