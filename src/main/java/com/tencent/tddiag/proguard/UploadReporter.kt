/*
 * Turns pack and upload outcomes into key-value metric reports and sends each one as an HTTP GET
 * on a single background thread. reportUpload and reportPack map a task and its failure reason to
 * numeric fields. post adds flags taken on the caller's thread and queues a ReportRunnable, which
 * builds the query URL from host and device identity plus those fields. Most identity values are
 * lazy and read TDDiagCore state on first use, so TDDiagCore must be set up before the first
 * report runs.
 */
package com.tencent.tddiag.proguard

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.os.Looper
import android.os.SystemClock
import com.tencent.tddiag.protocol.DeviceInfoAdapter
import com.tencent.tddiag.protocol.UploadLogFailReasonType
import com.tencent.tddiag.protocol.UploadType
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object UploadReporter {
    private const val appId = "YOUR_ATTA_ID"
    private const val pass = "YOUR_ATTA_TOKEN" // 鉴权 token

    private const val pf = "Android"
    private val hostName by lazy {
        val context = TDDiagCore.context
        context.applicationInfo.loadLabel(context.packageManager).toString()
    }
    private val hostAppId by lazy { TDDiagCore.context.packageName }
    private const val sdk = "0.4.11"
    private val sdkVersion = "${Build.VERSION.SDK_INT}"
    private val deviceInfo: DeviceInfoAdapter by lazy { TDDiagCore.deviceInfoAdapter }
    /**
     * Read when each queued report runs, not when it is posted.
     */
    var deviceId = ""

    /**
     * Reuses an install id that TDDiagCore already holds; otherwise reads the stored UUID, creates
     * and saves a new one when it is missing or has the wrong type, and shares it back through
     * TDDiagCore.InstallId.
     */
    private val installId by lazy {
        val context = TDDiagCore.context
        if (TDDiagCore.InstallId.value == null) {
            val prefs = context.getSharedPreferences("tddiag_uuid", Context.MODE_PRIVATE)
            var uuid: String? = null
            try {
                uuid = prefs.getString("uuid", null)
            } catch (e: ClassCastException) {
                // 类型不符时重新生成
            }
            if (uuid == null) {
                uuid = UUID.randomUUID().toString()
                prefs.edit().putString("uuid", uuid).apply()
            }
            TDDiagCore.InstallId.value = uuid
        }
        TDDiagCore.InstallId.value!!
    }
    private val executor by lazy {
        // One worker over an unbounded queue, so reports go out one at a time in posting order and
        // post does not wait for a free slot.
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
    }
    private val debugFlag by lazy {
        (TDDiagCore.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private const val FLAG_DISPATCH_THREAD = 0x01 // 是否在非主线程

    private const val FLAG_DEBUGGING = 0x02 // 是不是在调试中

    private const val FLAG_MONKEY = 0x04 // 是不是在 debug 或 monkey 下

    private const val KEY_CODE = "code"

    private const val KEY_STATUS = "status"

    private const val KEY_COST = "cost"

    private const val KEY_SOURCE = "source"

    private const val KEY_TASK_ID = "task_id"

    private const val KEY_UPLOAD_TYPE = "upload_type"

    private const val KEY_EXTRA1 = "extra1"

    private const val KEY_EXTRA2 = "extra2"

    private const val KEY_EXTRA3 = "extra3"

    private const val KEY_EXTRA4 = "extra4"

    private const val CODE_EVENT_UPLOAD = 514

    private const val CODE_EVENT_PACK = 513

    /**
     * Lists become dollar-separated, with each element's own dollars escaped, so ["a$b", "c"]
     * yields a\$b$c; other values are escaped the same way.
     */
    private fun escapeValue(v: Any): String = when (v) {
        is List<*> -> v.joinToString(separator = "$", transform = DollarEscaper)
        else -> v.toString().replace("$", "\\$")
    }

    fun reportUpload(
        success: Boolean,
        task: UploadTask,
        @UploadLogFailReasonType reason: Int,
        msg: String
    ) {
        val failReason = if (success) {
            0
        } else {
            when (reason) {
                1 -> 2
                -2 -> 9
                else -> {
                    // Without a mapped reason, the first missing task field picks the code: a
                    // ticket with an empty urlPrefix gives 4, while all fields present with
                    // partCount 2 and no empty etag gives 7.
                    when {
                        task.ticket == null -> 3
                        task.urlPrefix.isNullOrEmpty() -> 4
                        task.partCount < 2 -> 8
                        task.etagList == null -> 5
                        task.etagList!!.any { it.isNullOrEmpty() } -> 6
                        else -> 7
                    }
                }
            }
        }

        // Cost is measured on the elapsedRealtime clock, so uploadStartTime must come from that
        // clock too; upload_type is 1 whenever partCount is above 0.
        val params = mapOf(
            KEY_STATUS to if (success) 1 else 0,
            KEY_COST to SystemClock.elapsedRealtime() - task.uploadStartTime,
            KEY_SOURCE to uploadTypeCode(task.uploadType),
            KEY_TASK_ID to task.taskKey.toString(),
            KEY_UPLOAD_TYPE to if (task.partCount > 0) 1 else 0,
            KEY_EXTRA1 to failReason,
            KEY_EXTRA2 to task.zipSize,
            KEY_EXTRA3 to task.retryCount,
            KEY_EXTRA4 to RequestUtil.cutTo(msg, 500))
        post(CODE_EVENT_UPLOAD, params)
    }

    fun reportPack(
        success: Boolean,
        task: UploadTask,
        @UploadLogFailReasonType reason: Int,
        msg: String
        ) {
        val failReason = if (success) {
            0
        } else {
            // Reasons other than 5, 2 and 3 report 0, the same value a success reports.
            when (reason) {
                5 -> 1
                2 -> 2
                3 -> 3
                else -> 0
            }
        }

        val params = mapOf(
            KEY_STATUS to if (success) 1 else 0,
            KEY_COST to SystemClock.elapsedRealtime() - task.packStartTime,
            KEY_SOURCE to uploadTypeCode(task.uploadType),
            KEY_TASK_ID to task.taskKey.toString(),
            KEY_EXTRA1 to failReason,
            KEY_EXTRA2 to task.zipSize,
            KEY_EXTRA3 to task.retryCount,
            KEY_EXTRA4 to RequestUtil.cutTo(msg, 500))
        post(CODE_EVENT_PACK, params)
    }

    fun post(code: Int, params: Map<String, Any>){
        // Flags are taken here on the caller's thread because the report itself runs on the
        // worker, which is never the main thread.
        val isMain = Looper.getMainLooper().thread === Thread.currentThread()
        val isDebug = debugFlag || ActivityManager.isUserAMonkey()
        // Example: a background caller with no debugger attached in a debuggable app gives 0x01 or
        // 0x04, that is 5.
        val flags = (if (!isMain) FLAG_DISPATCH_THREAD else 0) or
            (if (Debug.isDebuggerConnected()) FLAG_DEBUGGING else 0) or
            (if (isDebug) FLAG_MONKEY else 0)

        executor.execute(
            ReportRunnable(
                flags,
                code,
                params
            )
        )
    }

    /**
     * Types 1 to 3 pass through unchanged; any other value reports 0.
     */
    private fun uploadTypeCode(@UploadType uploadType: Int) =
        when (uploadType) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 0
        }

    private class ReportRunnable(
        private val flags: Int,
        private val code: Int,
        private val params: Map<String, Any>?
    ) : Runnable {
        override fun run() {
            try {
                val builder = Uri.parse("https://metrics.example/kv").buildUpon()
                    .appendQueryParameter("attaid", appId)
                    .appendQueryParameter("token", pass)
                    .appendQueryParameter("pf", pf)
                    .appendQueryParameter("hn", escapeValue(hostName))
                    .appendQueryParameter("ha", hostAppId)
                    .appendQueryParameter("sdk", sdk)
                    .appendQueryParameter("dt", escapeValue("${deviceInfo.brand}_${deviceInfo.model}"))
                    .appendQueryParameter("sys", sdkVersion)
                    .appendQueryParameter("tdid", escapeValue(deviceId))
                    .appendQueryParameter("insid", installId)
                    .appendQueryParameter("af", flags.toString())
                    .appendQueryParameter(KEY_CODE, code.toString())
                // Params are appended after the fixed fields; Uri.Builder percent-encodes each
                // value after escapeValue has escaped its dollars.
                params?.forEach { (key, value) -> builder.appendQueryParameter(key, escapeValue(value)) }
                val url = builder.build().toString()
                val request = Request.Builder().url(url).get().build()
                try {
                    // A new client is built for each report, and use closes the response once its
                    // code is logged.
                    OkHttpClient.Builder().proxy(null).build().newCall(request).execute().use { response ->
                        LogUtil.i("tddiag.report", "report $url code=${response.code}")
                    }
                } catch (e: IOException) {
                    // Network failures are only logged, so a failed report is dropped without
                    // retry.
                    LogUtil.e("tddiag.report", "report $url error", e)
                }
            } catch (e: Throwable) {
                // 仅在明确关闭 debug 时吞掉异常
                if (DebugConfig.debug != false) {
                    // A rethrow reaches the worker thread's uncaught exception handler;
                    // ThreadPoolExecutor replaces the lost worker, so queued reports still run.
                    throw e
                }
                e.printStackTrace()
            }
        }
    }
}
