/*
 * Persists pending upload tasks as JSON strings in a private SharedPreferences file, keyed by each
 * task's taskKey. assignTaskKey must give a task its key before saveTask stores it. loadTasks
 * reads every entry back, deletes invalid, over-retried and excess ones, and returns the survivors
 * with the removed keys. Whichever of loadTasks, saveTask or deleteTask runs first creates the
 * shared preferences handle.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import com.tencent.tddiag.protocol.UploadLogFailReasonType
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil

internal object UploadTaskStore {
    private const val TASK_RETRY_LIMIT = 3
    private const val TASK_COUNT_LIMIT = 5
    private lateinit var prefs: SharedPreferences

    fun loadTasks(context: Context, importantLabels: Set<String>): LoadTasksResult {
        if (!this::prefs.isInitialized) {
            prefs = context.getSharedPreferences("tddiag_upload_task", Context.MODE_PRIVATE)
        }

        val taskList = mutableListOf<UploadTask>()
        val removeKeys = mutableListOf<String>()
        prefs.all?.forEach { entry ->
            val json = entry.value as? String
            if (json != null) {
                try {
                    val task = RequestUtil.fromJson(json, UploadTask::class.java)
                    // An entry is invalid when the stored task's own key differs from its
                    // preference key or its clientInfo is missing.
                    if (task.taskKey != entry.key || task.clientInfo == null) {
                        LogUtil.i("tddiag.upMgr", "invalid task ${entry.key}")
                        removeKeys.add(entry.key)
                    } else if (task.retryCount >= TASK_RETRY_LIMIT) {
                        LogUtil.i("tddiag.upMgr", "task ${entry.key} reach retry limit")
                        removeKeys.add(entry.key)
                    } else {
                        taskList.add(task)
                    }
                } catch (e: JsonSyntaxException) {
                    // Unparseable entries are logged and skipped, and they are not added to
                    // removeKeys.
                    LogUtil.e("tddiag.upMgr", "load task error", e)
                }
            }
        }

        // Keep only the TASK_COUNT_LIMIT tasks with the highest priority
        val oldCount = taskList.size
        if (oldCount > TASK_COUNT_LIMIT) {
            // sortBy is stable and ascending, so lower priority values come first. For example,
            // seven valid tasks give an oldCount of 7. After sorting, subList(5, 7) holds the two
            // least important tasks, and clearing that view removes them from taskList.
            taskList.sortBy { getPriority(it, importantLabels) }
            val removeList = taskList.subList(TASK_COUNT_LIMIT, oldCount)
            for (task in removeList) {
                // This cannot be null here, because only tasks whose key equals a preference key
                // were added.
                removeKeys.add(task.taskKey!!)
            }
            removeList.clear()
        }

        if (removeKeys.isNotEmpty()) {
            val editor = prefs.edit()
            for (removeKey in removeKeys) {
                editor.remove(removeKey)
            }
            editor.apply()
        }
        return LoadTasksResult(taskList, removeKeys)
    }

    fun shouldCheckLimit(task: UploadTask, importantLabels: Set<String>): Boolean {
        // Returns false for type-1 tasks and for type-3 tasks whose label is in importantLabels.
        // Every other task is checked.
        return task.uploadType != 1 &&
                !(task.uploadType == 3 && importantLabels.contains(task.label))
    }

    fun assignTaskKey(task: UploadTask) {
        // A task is keyed only once, so passing an already-keyed task throws.
        if (!task.taskKey.isNullOrEmpty()) {
            throw IllegalStateException("UploadTask should not reuse")
        }
        task.taskKey = if (task.uploadType == 1) {
            "pull_${task.taskId}"
        } else {
            val uploadTs = System.currentTimeMillis()
            "auto_${task.label}_$uploadTs"
        }
    }

    // Lower value means higher priority
    private fun getPriority(task: UploadTask, importantLabels: Set<String>): Int {
        return when (task.uploadType) {
            1 -> 0
            3 -> if (importantLabels.contains(task.label)) 1 else 2
            else -> 100
        }
    }

    fun saveTask(task: UploadTask, context: Context, sync: Boolean = false) {
        if (!this::prefs.isInitialized) {
            prefs = context.getSharedPreferences("tddiag_upload_task", Context.MODE_PRIVATE)
        }
        val editor = prefs.edit().putString(task.taskKey, RequestUtil.toJson(task))
        if (sync) {
            // commit writes synchronously on the calling thread, while apply writes in the
            // background.
            editor.commit()
        } else {
            editor.apply()
        }
    }

    fun deleteTask(task: UploadTask, context: Context) {
        if (!this::prefs.isInitialized) {
            prefs = context.getSharedPreferences("tddiag_upload_task", Context.MODE_PRIVATE)
        }
        prefs.edit().remove(task.taskKey).apply()
    }

    fun canRetry(task: UploadTask, @UploadLogFailReasonType reason: Int): Boolean {
        // Only failure reasons 1 and 4 allow a retry.
        return (reason == 1 || reason == 4) &&
                task.retryCount < TASK_RETRY_LIMIT && !task.disableAsyncRetry
    }
}
