/*
 * Collects the settings for one app-triggered log upload through chainable setters, and
 * toUploadTask turns them into an UploadTask. Until set, fields keep their defaults: timestamps 0,
 * no size cap (Long.MAX_VALUE), no listener, retries allowed, and no extra paths or query info.
 * Setters may be called in any order and more than once, except that only one of setExtraFiles and
 * setExtraPaths may ever be called.
 */
package com.tencent.tddiag

import com.tencent.tddiag.protocol.ExtQueryInfo
import com.tencent.tddiag.protocol.UploadListener
import com.tencent.tddiag.upload.UploadTask
import java.io.File

class UploadParam(label: String) {
    private val label: String = label
    private var startTimestamp: Long = 0L
    private var endTimestamp: Long = 0L
    private var summary: String? = null
    private var extraInfo: String? = null
    private var extraPathList: List<String>? = null
    private var listener: UploadListener? = null
    private var disableAsyncRetry: Boolean = false
    private var queryInfoList: MutableList<ExtQueryInfo>? = null
    private var saveSync: Boolean = false
    private var sizeLimit: Long = Long.MAX_VALUE
    private var includeCache: Boolean = false

    fun setSaveSync(saveSync: Boolean = true): UploadParam {
        this.saveSync = saveSync
        return this
    }

    internal fun isSaveSync(): Boolean = saveSync

    fun setSizeLimit(sizeLimit: Long): UploadParam {
        this.sizeLimit = sizeLimit
        return this
    }

    fun setIncludeCache(includeCache: Boolean = true): UploadParam {
        this.includeCache = includeCache
        return this
    }

    fun setTimestamp(startTimestamp: Long, endTimestamp: Long): UploadParam {
        this.startTimestamp = startTimestamp
        this.endTimestamp = endTimestamp
        return this
    }

    fun setExtraInfo(summary: String?, extraInfo: String?): UploadParam {
        this.summary = summary
        this.extraInfo = extraInfo
        return this
    }

    fun setExtraFiles(fileList: List<File>): UploadParam {
        // The extra path list can be set once per instance. A second call to this method or to
        // setExtraPaths throws, even if the first call passed an empty list.
        if (extraPathList != null) {
            throw IllegalStateException("setExtraPaths or setExtraFiles already called")
        }
        val list = ArrayList<String>(fileList.size)
        for (file in fileList) {
            list.add(file.absolutePath)
        }
        extraPathList = list
        return this
    }

    fun setExtraPaths(pathList: List<String>): UploadParam {
        if (extraPathList != null) {
            throw IllegalStateException("setExtraPaths or setExtraFiles already called")
        }
        // The caller's list is stored by reference, not copied.
        extraPathList = pathList
        return this
    }

    fun setListener(listener: UploadListener?, disableAsyncRetry: Boolean): UploadParam {
        this.listener = listener
        // When disableAsyncRetry is true, UploadTaskStore.canRetry returns false for the resulting
        // task whatever the failure reason.
        this.disableAsyncRetry = disableAsyncRetry
        return this
    }

    fun appendExtQueryInfo(queryKey: String, source: String): UploadParam {
        // Creates the list on the first call. Entries are appended in call order, and duplicates
        // are kept.
        val queryInfoList = this.queryInfoList ?: ArrayList<ExtQueryInfo>().also { this.queryInfoList = it }
        queryInfoList.add(ExtQueryInfo(queryKey, source))
        return this
    }

    internal fun toUploadTask(): UploadTask {
        return UploadTask().also {
            // 3: upload triggered by the app
            it.uploadType = 3
            it.label = label
            it.startTimestamp = startTimestamp
            it.endTimestamp = endTimestamp
            it.summary = summary
            it.extraInfo = extraInfo
            // The lists are handed over by reference, so the task shares them with this parameter
            // object.
            it.extraPathList = extraPathList
            it.setListener(listener)
            it.disableAsyncRetry = disableAsyncRetry
            it.queryInfoList = queryInfoList
            it.sizeLimit = sizeLimit
            it.includeCache = includeCache
        }
    }
}
