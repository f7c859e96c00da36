/*
 * Registers one upload task with the manager, then either starts it or stores it for a later
 * retry. The task key is assigned first and checked against manager.taskMap, so a key already
 * present is reported through DuplicateTaskCallback and not queued twice. With a network
 * connection the task is saved and handed to startUpload. Without one, the listener is told and
 * the task is saved only if UploadTaskStore allows a retry.
 */
package com.tencent.tddiag.proguard

import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil

internal class EnqueueUploadRunnable(
    private val manager: UploadManager,
    private val task: UploadTask
) : Runnable {
    override fun run() {
        try {
            UploadTaskStore.assignTaskKey(task)
            if (manager.taskMap.containsKey(task.taskKey)) {
                LogUtil.i(TAG, "skip exist upload task id=${task.taskKey}")
                // Without a listener the elvis return ends the run quietly; with one, the
                // duplicate callback is posted to the manager's handler.
                manager.handler.post(DuplicateTaskCallback(task.listener ?: return))
                return
            }

            manager.taskMap[task.taskKey!!] = task

            if (RequestUtil.isNetworkConnected(manager.context)) {
                task.retryCount = 1
                UploadTaskStore.saveTask(task, manager.context)
                manager.startUpload(task)
            } else {
                LogUtil.i(TAG, "can not upload due to no network")
                task.listener?.run {
                    manager.handler.post(NoNetworkCallback(this))
                }

                if (UploadTaskStore.canRetry(task, 1)) {
                    LogUtil.i(TAG, "save for retry")
                    UploadTaskStore.saveTask(task, manager.context)
                }
            }
        } catch (t: Throwable) {
            // Rethrow unless debugging is explicitly turned off
            if (DebugConfig.debug != false) {
                throw t
            }else{
                t.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "tddiag.upMgr"
    }
}
