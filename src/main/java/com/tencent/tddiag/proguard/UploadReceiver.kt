/*
 * Receives the SDK's own broadcasts and routes them by action: log flushes go to the core
 * executor, color-level changes apply only outside the host process, and upload requests are
 * parsed and run only inside it. The companion sends these broadcasts only to this app's package
 * and requires receivers to hold a permission named after that package.
 */
package com.tencent.tddiag.proguard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.JsonSyntaxException
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.ProcessUtil
import com.tencent.tddiag.util.RequestUtil
import java.util.concurrent.atomic.AtomicBoolean

internal class UploadReceiver : BroadcastReceiver() {
    companion object BroadcastSender {
        val registered = AtomicBoolean(false)

        fun broadcastToSelf(context: Context, intent: Intent) {
            val permission = "${context.packageName}.permission.TDOS_DIAGNOSE_BROADCAST"
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent, permission)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.tencent.tddiag.ACTION_FLUSH_LOG" -> {
                LogUtil.i("tddiag.core", "flushLog")
                TDDiagCore.executor.execute(LogFlushTask())
            }
            "com.tencent.tddiag.ACTION_SET_COLOR_LEVEL" ->
                if (!ProcessUtil.isHostProcess()) {
                    val level = intent.getIntExtra("level", 0)
                    LogUtil.i("tddiag.receiver", "onReceive setColorLevel $level")
                    // Levels outside 1 to 7 are ignored, including the default 0 that a missing
                    // extra produces.
                    if (level in 1..7) {
                        TDDiagCore.setColorLevel(level, false)
                    }
                }

            "com.tencent.tddiag.ACTION_UPLOAD_LOG" -> {
                if (ProcessUtil.isHostProcess()) {
                    try {
                        val taskJson = intent.getStringExtra("task")
                        val saveSync = intent.getBooleanExtra("saveSync", false)
                        LogUtil.i("tddiag.receiver", "onReceive uploadLog $taskJson")
                        // A missing task extra or a null parse result does nothing; malformed JSON
                        // is logged by the catch below.
                        if (taskJson != null) {
                            val task = RequestUtil.fromJson(taskJson, UploadTask::class.java)
                            task?.let { TDDiagCore.uploadLogInternal(it, saveSync) }
                        }
                    } catch (e: JsonSyntaxException) {
                        LogUtil.e("tddiag.receiver", "parse task error", e)
                    }
                }
            }
        }
    }
}
