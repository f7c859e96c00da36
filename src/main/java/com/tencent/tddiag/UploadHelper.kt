/*
 * Keeps the older builder-style upload API working by wrapping one UploadParam and forwarding each
 * setter to it, returning this so calls can be chained. Nothing is sent until run() passes the
 * accumulated parameters to TDDiag.upload. Setters may be called in any order, but setExtraFiles
 * and setExtraPaths exclude each other through UploadParam.
 */
package com.tencent.tddiag

import com.tencent.tddiag.protocol.UploadListener
import java.io.File

@Deprecated("Use TDDiag.upload(UploadParam) instead")
class UploadHelper constructor(label: String) {
    private val param = UploadParam(label)

    @Deprecated("Use UploadParam.setExtraFiles(fileList) instead")
    fun setExtraFiles(fileList: List<File>): UploadHelper {
        param.setExtraFiles(fileList)
        return this
    }

    @Deprecated("Use UploadParam.setExtraInfo(summary, extraInfo) instead")
    fun setExtraInfo(summary: String?, extraInfo: String?): UploadHelper {
        param.setExtraInfo(summary, extraInfo)
        return this
    }

    @Deprecated("Use UploadParam.setExtraPaths(pathList) instead")
    fun setExtraPaths(pathList: List<String>): UploadHelper {
        param.setExtraPaths(pathList)
        return this
    }

    @Deprecated("Use UploadParam.setListener(listener, true) instead")
    fun setListener(listener: UploadListener): UploadHelper {
        // Always passes true, so UploadTaskStore.canRetry never allows an asynchronous retry for
        // tasks built through this helper.
        param.setListener(listener, true)
        return this
    }

    @Deprecated("Use UploadParam.setSaveSync(true) instead")
    fun setSaveSync(): UploadHelper {
        // Takes no flag, so once this is called, save-sync stays on for this helper.
        param.setSaveSync(true)
        return this
    }

    @Deprecated("Use UploadParam.setSizeLimit(sizeLimit) instead")
    fun setSizeLimit(sizeLimit: Long): UploadHelper {
        param.setSizeLimit(sizeLimit)
        return this
    }

    @Deprecated("Use UploadParam.setTimestamp(startTimestamp, endTimestamp) instead")
    fun setTimestamp(startTimestamp: Long, endTimestamp: Long): UploadHelper {
        param.setTimestamp(startTimestamp, endTimestamp)
        return this
    }

    @Deprecated("Use TDDiag.upload(param) instead")
    @Throws(InterruptedException::class)
    fun run() {
        TDDiag.upload(param)
    }
}
