/*
 * Runs every upload step on one three-thread pool. packLog, prepareUpload and uploadFile are the
 * packing, credential and part steps. Chunks report to onChunkDone, which leads to completeUpload
 * and then onUploadSuccess. taskMap holds the tasks in progress by key, and finish removes them
 * after success or failure. onUploadFail stores a task that may retry and keeps its zip, so
 * packLog and prepareUpload can later resume the same multipart upload by its uploadId.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.tencent.tddiag.TDDiagConfig
import com.tencent.tddiag.proguard.UploadStatusRequests.send
import com.tencent.tddiag.protocol.UploadLogFailReasonType
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import java.io.File
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Host-process uploads: packs the logs of a task into a zip, gets COS credentials through the
 * start status, uploads the zip in parts and reports the end status. Tasks that failed and may
 * retry stay stored and are started again when the next UploadManager loads them.
 */
internal class UploadManager(val context: Context, private val config: TDDiagConfig) {
    // Chunks are submitted (Futures) and run ahead of new tasks, see TaskComparator.
    val executor = ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 60L, TimeUnit.SECONDS,
        PriorityBlockingQueue(11, TaskComparator()), UploadThreadFactoryRef())
    /**
     * Listener callbacks are posted to this handler rather than called on pool threads.
     */
    val handler: Handler = TDDiagCore.handler
    /**
     * Keyed by taskKey; init uses putIfAbsent, so a stored task already running under the same key
     * is not started twice.
     */
    val taskMap: MutableMap<String, UploadTask> = ConcurrentHashMap()
    /**
     * Null labels become an empty set for loadTasks.
     */
    val limitConfig: Set<String> = config.importantLabels ?: emptySet()
    /**
     * Created on first use and only when trafficQuota is set. The first quota value caps all
     * traffic and the second metered traffic, each with a period of one day.
     */
    val totalLimiter: Lazy<RateLimiter?> = lazy {
        config.trafficQuota?.let { RateLimiter(context, "total", it.first, 1, TimeUnit.DAYS) }
    }
    val meteredLimiter: Lazy<RateLimiter?> = lazy {
        config.trafficQuota?.let { RateLimiter(context, "metered", it.second, 1, TimeUnit.DAYS) }
    }

    /**
     * Runs on the executor, so reading the stored tasks stays off the constructing thread.
     */
    init {
        executor.execute {
            for (task in UploadTaskStore.loadTasks(context, limitConfig).tasks) {
                if (taskMap.putIfAbsent(task.taskKey!!, task) == null) {
                    LogUtil.i(TAG, "retry task id=${task.taskKey}")
                    // The raised retryCount is saved before the upload starts, so it counts even
                    // if this attempt never reaches onUploadFail.
                    task.retryCount++
                    UploadTaskStore.saveTask(task, context)
                    startUpload(task)
                }
            }
        }
    }

    fun startUpload(task: UploadTask) {
        executor.execute(UploadRunnable(this, task))
    }

    /**
     * One zip per taskKey in the cache dir; finish deletes it only when the task is dropped.
     */
    private fun zipFile(task: UploadTask) = File(context.cacheDir, "tddiag/${task.taskKey}.zip")

    /**
     * Zips the adapter's log files of the task's time range and its extra paths, newest first up
     * to sizeLimit. A resumed upload keeps the zip it started with.
     */
    @Throws(IOException::class)
    fun packLog(task: UploadTask): File? {
        val zip = zipFile(task)
        // A resumed upload must send the same bytes its stored parts were cut from, so an existing
        // zip is reused instead of repacked.
        if (task.uploadId != null && zip.exists()) {
            return zip
        }
        config.loggerAdapter.flushLog()
        // Flushes the adapter in this process and, by broadcast, any receivers of this action.
        UploadReceiver.broadcastToSelf(context, Intent("com.tencent.tddiag.ACTION_FLUSH_LOG"))
        val entries = mutableListOf<FileCollector.FileEntry>()
        // An endTimestamp of 0 takes no log files, only extraPathList.
        if (task.endTimestamp > 0) {
            for (file in config.loggerAdapter.getLogFiles(task.startTimestamp, task.endTimestamp)) {
                FileCollector.collect(file, file.parent ?: "", entries)
            }
        }
        task.extraPathList?.forEach { path ->
            val file = File(path)
            FileCollector.collect(file, file.parent ?: "", entries)
        }
        var total = 0L
        // The running total counts rejected entries too. With sizes 4, 5, 3 and sizeLimit 10, the
        // totals are 4, 9, 12 and only the first two are packed; after the first overflow every
        // later entry is dropped.
        val packed = entries.distinct().sorted().filter {
            total += it.size
            total <= task.sizeLimit
        }
        // Null when nothing was found or nothing fits the limit.
        if (packed.isEmpty()) {
            return null
        }
        zip.parentFile?.mkdirs()
        ZipOutputStream(zip.outputStream()).use { out ->
            for (entry in packed) {
                // Entries are named relative to their base path, so /data/logs/a.log collected
                // under /data/logs becomes a.log.
                out.putNextEntry(ZipEntry(entry.absolutePath.removePrefix(entry.basePath).trimStart('/')))
                entry.file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        // zipSize decides partCount in prepareUpload.
        task.zipSize = zip.length()
        return zip
    }

    /**
     * Sends the start status, which hands out the COS credentials, then starts (or, for a task
     * that already has an uploadId, lists) the multipart upload. Failures are reported here.
     */
    fun prepareUpload(task: UploadTask): Boolean {
        try {
            val rsp = UploadStatusRequests.createStartStatus(task)
                .send(config.appId, config.appKey, task.clientInfo!!, 3)
            // Missing credentials or an empty URL prefix fail the task with reason 1 before
            // anything is uploaded.
            if (rsp.ret != 0 || rsp.cosSecretInfo == null || rsp.urlPrefix.isNullOrEmpty()) {
                onUploadFail(task, 1, "start status ret=${rsp.ret} msg=${rsp.msg}")
                return false
            }
            // The ticket is replaced on every call, resumes included, since the credentials are
            // temporary.
            task.ticket = rsp.cosSecretInfo
            if (task.uploadId == null) {
                task.urlPrefix = rsp.urlPrefix
                // dateFormat is shared, so formatting happens under its lock.
                val name = synchronized(CosMultipartUploader.dateFormat) {
                    CosMultipartUploader.dateFormat.format(System.currentTimeMillis())
                }
                task.tmpPath = "${task.urlPrefix}${task.taskKey}_$name.zip"
                // Ceiling of zipSize over 1 MiB: 2.5 MiB gives (2621440 + 1048575) / 1048576 = 3
                // parts, and an empty zip still gets one part.
                task.partCount = ((task.zipSize + CHUNK_SIZE - 1) / CHUNK_SIZE).toInt().coerceAtLeast(1)
                task.uploadId = initMultipartUpload(task)
                task.etagList = arrayOfNulls(task.partCount)
            } else {
                // A resumed task asks COS which parts are already stored; uploadFile skips the
                // parts that have etags.
                task.etagList = CosMultipartUploader.listParts(task.ticket!!, task.tmpPath!!, task.uploadId!!, task.partCount)
            }
            // Saved once the uploadId is known, so a restart can resume the same multipart upload.
            UploadTaskStore.saveTask(task, context)
            return true
        } catch (e: IOException) {
            onUploadFail(task, 1, e.toString())
            return false
        }
    }

    private fun initMultipartUpload(task: UploadTask): String {
        val ticket = task.ticket!!
        val endpoint = task.tmpPath!!
        // The signature covers the sorted query parameters and headers, so each signed header also
        // goes into headTreeMap.
        val paramTreeMap = TreeMap<String, String>()
        val headTreeMap = TreeMap<String, String>()
        CosMultipartUploader.addEncodedParam("uploads", "", paramTreeMap)
        val request = Request.Builder().url("$endpoint?uploads")
        val url = Uri.parse(endpoint)
        val host = url.host ?: throw IOException("Invalid url $endpoint")
        val path = url.path ?: throw IOException("Invalid url $endpoint")
        // Host is signed but not added to the request, while Content-Type goes into both.
        CosMultipartUploader.addHeader("Host", host, null, headTreeMap)
        CosMultipartUploader.addHeader("Content-Type", "application/zip", request, headTreeMap)
        request.addHeader("Authorization",
            CosMultipartUploader.buildAuthorization("post", path, paramTreeMap, headTreeMap, ticket))
        if (!ticket.securityToken.isNullOrEmpty()) {
            request.addHeader("x-cos-security-token", ticket.securityToken!!)
        }
        // Starting a multipart upload is a POST with an empty body to ?uploads; the reply carries
        // the uploadId.
        request.post(RequestBody.create(null, ByteArray(0)))
        val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(3)).build()
        return client.newCall(request.build()).execute().use { rsp ->
            val rspString = rsp.body?.use { it.string() }
            // A failing code or an empty body throws, which prepareUpload reports as reason 1.
            if (!rsp.isSuccessful || rspString.isNullOrEmpty()) {
                throw IOException("init multipart error code=${rsp.code} rsp=$rspString")
            }
            CosMultipartUploader.parseUploadId(rspString)
        }
    }

    /**
     * Uploads the parts not yet listed: a single part on this thread, more as chunks on the
     * executor. onChunkDone completes the upload after the last part.
     */
    @Throws(IOException::class)
    fun uploadFile(task: UploadTask, file: File) {
        val etags = task.etagList!!
        val resultList = ArrayList<String?>()
        val doneFlag = AtomicBoolean(false)
        // Part numbers are 1-based and etagList is 0-based: with 3 parts and etags [a, null, c],
        // only part 2 is pending.
        val pending = (1..task.partCount).filter { etags[it - 1].isNullOrEmpty() }
        if (pending.isEmpty()) {
            // When every part is already stored, the upload goes straight to completion.
            completeUpload(task, doneFlag)
            return
        }
        for (i in pending) {
            // Part i covers bytes [(i - 1) MiB, min(i MiB, file length)), so for a 2.5 MiB file
            // part 3 is 2097152..2621440.
            val start = (i - 1) * CHUNK_SIZE
            val chunk = ChunkUploadTask(start, minOf(start + CHUNK_SIZE, file.length()), i.toString(), i,
                this, task, CHUNK_SIZE, resultList, file, doneFlag)
            // A single part runs on the calling thread; otherwise the chunks run in parallel on
            // the shared pool.
            if (task.partCount < 2) chunk.run() else executor.submit(chunk)
        }
    }

    fun onChunkDone(resultList: ArrayList<String?>, task: UploadTask, doneFlag: AtomicBoolean, error: Throwable?) {
        // Locking resultList, which all chunks of one uploadFile call share, makes adding the
        // result and counting stored etags one step.
        val uploaded = synchronized(resultList) {
            resultList.add(error?.toString())
            task.etagList!!.count { !it.isNullOrEmpty() }
        }
        if (error != null) {
            // Only the first error fails the task; doneFlag also blocks any later completion.
            if (doneFlag.compareAndSet(false, true)) {
                onUploadFail(task, 4, error.toString())
            }
            return
        }
        task.listener?.let { handler.post(UploadProgressRunnable(it, this, uploaded, task.partCount)) }
        // Two chunks may both see the full count; doneFlag in completeUpload lets only one
        // through.
        if (uploaded == task.partCount) {
            completeUpload(task, doneFlag)
        }
    }

    private fun completeUpload(task: UploadTask, doneFlag: AtomicBoolean) {
        // Allows one completion or failure per uploadFile call.
        if (!doneFlag.compareAndSet(false, true)) {
            return
        }
        try {
            CosMultipartUploader.completeMultipartUpload(task.ticket!!, task.tmpPath!!, task.uploadId!!,
                task.etagList!!.requireNoNulls())
        } catch (e: IOException) {
            onUploadFail(task, 4, e.toString())
            return
        }
        // The COS object path becomes the task's url only after the multipart upload is completed.
        task.url = task.tmpPath
        onUploadSuccess(task)
    }

    /**
     * Reports success; if the status can't be sent, the task keeps its url and retries only that.
     */
    fun onUploadSuccess(task: UploadTask) {
        try {
            UploadStatusRequests.createSuccessStatus(task, task.url)
                .send(config.appId, config.appKey, task.clientInfo!!, 3)
        } catch (e: IOException) {
            // A task whose success status fails keeps its url for the retry path in onUploadFail.
            onUploadFail(task, 1, e.toString())
            return
        }
        LogUtil.i(TAG, "upload success id=${task.taskKey} url=${task.url}")
        UploadReporter.reportUpload(true, task, 0, "")
        // Deletes the stored task and its zip before the listener hears of the success.
        finish(task, true)
        task.listener?.let { handler.post(CallbackRunnable { it.onSuccess() }) }
    }

    fun onUploadFail(task: UploadTask, @UploadLogFailReasonType reason: Int, msg: String) {
        LogUtil.i(TAG, "upload fail id=${task.taskKey} reason=$reason msg=$msg")
        when (reason) {
            // Reasons 2, 3 and 5 are packing outcomes, and the others are upload outcomes.
            2, 3, 5 -> UploadReporter.reportPack(false, task, reason, msg)
            else -> UploadReporter.reportUpload(false, task, reason, msg)
        }
        try {
            UploadStatusRequests.createFailStatus(task, reason, msg)
                .send(config.appId, config.appKey, task.clientInfo!!, 3)
        } catch (e: IOException) {
            // A fail status that cannot be sent is only logged; the retry decision and cleanup
            // still follow.
            LogUtil.e(TAG, "report fail status error", e)
        }
        // A retryable task is saved and keeps its zip for the next UploadManager; any other task
        // is deleted along with its zip.
        val retry = UploadTaskStore.canRetry(task, reason)
        if (retry) {
            UploadTaskStore.saveTask(task, context)
        }
        finish(task, !retry)
        task.listener?.let { handler.post(CallbackRunnable { it.onFail(reason, msg) }) }
    }

    fun onUploadLimited(task: UploadTask, code: Int) {
        // A quota refusal is reported as reason -2, with the limiter's code in the message.
        onUploadFail(task, -2, "upload limited $code")
    }

    private fun finish(task: UploadTask, delete: Boolean) {
        if (delete) {
            UploadTaskStore.deleteTask(task, context)
            zipFile(task).delete()
        }
        // Removed in both cases, so a new task with the same key can start.
        taskMap.remove(task.taskKey)
    }

    companion object {
        private const val TAG = "tddiag.upMgr"
        /**
         * Three fixed threads with an unbounded priority queue, so the pool never grows and never
         * rejects for lack of room.
         */
        private const val THREAD_COUNT = 3
        // COS takes parts of at least 1 MiB, the last one excepted.
        private const val CHUNK_SIZE = 1024 * 1024L
        val threadCounter = AtomicInteger(0)
    }
}
