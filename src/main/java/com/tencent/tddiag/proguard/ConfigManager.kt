/*
 * Throttles log config fetches and runs them off the calling thread, then applies the reply:
 * server time, stored config version, colour level, and one upload per pull command. The version
 * from each successful fetch is kept in SharedPreferences and sent with the next fetch.
 * lastSyncTime and colorLevel are used from both the caller and the executor, hence volatile.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import android.os.SystemClock
import com.google.gson.JsonSyntaxException
import com.tencent.tddiag.protocol.ClientInfo
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil
import java.io.IOException
import java.util.concurrent.Executor

/**
 * Pulls the log config (GetLogConfig) on the executor: applies the server time and colour level,
 * and turns each pull command into an upload task of type 1.
 */
internal class ConfigManager(
    context: Context,
    private val appId: String,
    private val appKey: String,
    private val executor: Executor
) {
    private val prefs = context.getSharedPreferences("tddiag_config", Context.MODE_PRIVATE)

    @Volatile
    private var lastSyncTime = 0L

    @Volatile
    private var colorLevel = 0

    /**
     * Without force, a sync within SYNC_INTERVAL of the last one is skipped and gives false.
     */
    fun sync(clientInfo: ClientInfo, force: Boolean, type: Int): Boolean {
        // elapsedRealtime is monotonic, so clock changes don't move the throttle. With the last
        // sync at 100000 ms, a call at 500000 ms comes 400000 ms later, under the 600000 ms
        // interval, and is skipped; 0 means no sync yet.
        val now = SystemClock.elapsedRealtime()
        if (!force && lastSyncTime != 0L && now - lastSyncTime < SYNC_INTERVAL) {
            LogUtil.i(TAG, "skip sync type=$type")
            return false
        }
        // Set before the fetch runs, so a fetch that fails still starts a new interval.
        lastSyncTime = now
        executor.execute { syncInternal(clientInfo, type) }
        return true
    }

    private fun syncInternal(clientInfo: ClientInfo, type: Int) {
        try {
            LogUtil.i(TAG, "sync type=$type")
            // The colour flag is true once a level has been applied; a missing stored version is
            // sent as an empty string.
            val rsp = LogConfigFetcher.getLogConfig(appId, appKey, clientInfo, colorLevel > 0,
                prefs.getString("version", null) ?: "")
            // A non-zero ret leaves the stored version and the colour level unchanged.
            if (rsp.ret != 0) {
                LogUtil.i(TAG, "getLogConfig ret=${rsp.ret} msg=${rsp.msg}")
                return
            }
            if (rsp.timestamp > 0) {
                RequestUtil.setServerTime(rsp.timestamp)
            }
            prefs.edit().putString("version", rsp.version).apply()
            // Only levels 1..7 that differ from the current one are applied, so a 0 from the
            // server keeps the current level.
            if (rsp.colorLevel in 1..7 && rsp.colorLevel != colorLevel) {
                colorLevel = rsp.colorLevel
                TDDiagCore.setColorLevel(rsp.colorLevel, true)
            }
            rsp.pullLogCmdList?.forEach { cmd ->
                TDDiagCore.uploadLogInternal(UploadTask().also {
                    it.uploadType = 1
                    it.taskId = cmd.taskId
                    it.startTimestamp = cmd.startTimestamp
                    it.endTimestamp = cmd.endTimestamp
                }, false)
            }
        } catch (e: IOException) {
            LogUtil.e(TAG, "sync error", e)
        } catch (e: JsonSyntaxException) {
            LogUtil.e(TAG, "sync error", e)
        }
    }

    companion object {
        private const val TAG = "tddiag.config"
        private const val SYNC_INTERVAL = 10 * 60 * 1000L
    }
}
