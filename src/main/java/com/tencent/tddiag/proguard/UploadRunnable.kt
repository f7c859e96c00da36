/*
 * Runs one upload attempt for a task: pack the logs, apply size limits, then prepare and upload
 * the packed file. Each early exit reports through the manager, by onUploadSuccess, by
 * onUploadFail with a numeric reason, or by onUploadLimited. Before any of that, the listener gets
 * UploadStartCallback on the manager's handler. The limiters live on the manager, so each task's
 * zip size counts toward the totals seen by later tasks.
 */
package com.tencent.tddiag.proguard

import android.os.SystemClock

import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil

import java.io.IOException

internal class UploadRunnable(
    private val manager: UploadManager,
    private val task: UploadTask
) : Runnable {
    override fun run() {
        try {
            LogUtil.i(TAG, "startUpload id=${task.taskKey}")
            task.listener?.let {
                manager.handler.post(UploadStartCallback(it))
            }

            val url = task.url
            // A task that already carries a url is treated as uploaded, so packing and limits are
            // skipped and success is reported at once.
            if (!url.isNullOrEmpty()) {
                LogUtil.i(TAG, "url exist, already uploaded")
                manager.onUploadSuccess(task)
                return
            }

            task.packStartTime = SystemClock.elapsedRealtime()
            // packLog failures map to reason 3 for an IOException and 2 for an
            // IllegalStateException; a null result maps to 5.
            val logFile = try {
                manager.packLog(task)
            } catch (e: IOException) {
                manager.onUploadFail(task, 3, e.message.toString())
                return
            } catch (e: IllegalStateException) {
                manager.onUploadFail(task, 2, e.message.toString())
                return
            }
            if (logFile == null) {
                manager.onUploadFail(task, 5, "no log")
                return
            }

            UploadReporter.reportPack(true, task, 0, "")

            // Either check the size limits, or only record the size against them
            if (UploadTaskStore.shouldCheckLimit(task, manager.limitConfig)) {
                // A null limiter skips that check; a refused acquire ends the attempt with limited
                // code 4 for the total limit or 5 for the metered one.
                manager.totalLimiter.value?.run {
                    if (!tryAcquire(task.zipSize)) {
                        manager.onUploadLimited(task, 4)
                        return
                    }
                }

                if (RequestUtil.isNetworkMetered(manager.context)) {
                    manager.meteredLimiter.value?.run {
                        if (!tryAcquire(task.zipSize)) {
                            manager.onUploadLimited(task, 5)
                            return
                        }
                    }
                }
            } else {
                // Results are ignored here, so the task goes on to upload whatever the limiters
                // return.
                manager.totalLimiter.value?.run {
                    tryAcquire(task.zipSize, true)
                }

                if (RequestUtil.isNetworkMetered(manager.context)) {
                    manager.meteredLimiter.value?.run {
                        tryAcquire(task.zipSize, true)
                    }
                }
            }

            task.uploadStartTime = SystemClock.elapsedRealtime()
            // When prepareUpload returns false this run ends without uploading; an IOException
            // from uploadFile is reported as reason 4.
            if (manager.prepareUpload(task)) {
                try {
                    manager.uploadFile(task, logFile)
                } catch (e: IOException) {
                    manager.onUploadFail(task, 4, e.toString())
                }
            }
        } catch (t: Throwable) {
            // Rethrow unless debugging is explicitly turned off
            if (DebugConfig.debug != false) {
                throw t
            } else {
                t.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "tddiag.upMgr"
    }
}
