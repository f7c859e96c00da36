/*
 * Holds one upload's request, progress and resume state. packLog, prepareUpload and uploadFile
 * fill zipSize, ticket, tmpPath, uploadId, partCount and etagList. A stored task with an uploadId
 * is resumed from these fields.
 */
package com.tencent.tddiag.upload

import com.tencent.tddiag.protocol.ClientInfo
import com.tencent.tddiag.protocol.ExtQueryInfo
import com.tencent.tddiag.protocol.TmpCosSecretInfo
import com.tencent.tddiag.protocol.UploadListener
import com.tencent.tddiag.protocol.UploadType

/**
 * One upload, stored as JSON (broadcasts, SharedPreferences); the listener stays in memory.
 * Timestamps in seconds.
 */
class UploadTask {
    @UploadType
    var uploadType: Int = 0
    var label: String? = null
    var startTimestamp: Long = 0L
    var endTimestamp: Long = 0L
    var summary: String? = null
    var extraInfo: String? = null
    var extraPathList: List<String>? = null
    var disableAsyncRetry: Boolean = false
    var queryInfoList: List<ExtQueryInfo>? = null
    /**
     * Long.MAX_VALUE means packLog keeps every collected entry.
     */
    var sizeLimit: Long = Long.MAX_VALUE
    var includeCache: Boolean = false
    var clientInfo: ClientInfo? = null
    var taskKey: String? = null
    var taskId: String? = null
    var retryCount: Int = 0
    var url: String? = null
    var urlPrefix: String? = null
    var packStartTime: Long = 0L
    var uploadStartTime: Long = 0L
    var zipSize: Long = 0L
    var ticket: TmpCosSecretInfo? = null
    var tmpPath: String? = null
    /**
     * Non-null once a multipart upload has started; packLog then reuses the zip, and prepareUpload
     * lists the parts already stored.
     */
    var uploadId: String? = null
    var partCount: Int = 0
    /**
     * Index i - 1 holds part i's etag; null or empty means the part is not yet uploaded.
     */
    var etagList: Array<String?>? = null

    /**
     * Transient, so it is left out of serialization and a stored or broadcast task has no
     * listener.
     */
    @Transient
    private var uploadListener: UploadListener? = null

    val listener: UploadListener?
        get() = uploadListener

    fun setListener(listener: UploadListener?) {
        uploadListener = listener
    }
}
