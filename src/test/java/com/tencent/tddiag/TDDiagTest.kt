package com.tencent.tddiag

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tencent.tddiag.protocol.LoggerAdapter
import com.tencent.tddiag.protocol.UploadListener
import com.tencent.tddiag.standin.DiagServer
import java.io.ByteArrayInputStream
import java.io.File
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TDDiagTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Random per test instance, as is guid, so each test runs under its own key and user.
     */
    private val appKey = "diag-key-" + UUID.randomUUID()
    private val server = DiagServer("diag-app", appKey)
    private val logDir = File(app.filesDir, "testlog").apply { mkdirs() }
    /**
     * Seconds since the epoch; log ages and upload ranges are counted back from it.
     */
    private val now = System.currentTimeMillis() / 1000
    private val guid = "guid-" + UUID.randomUUID()

    /** The host's log library: the files of logDir last written within the asked range. */
    private val logger = object : LoggerAdapter {
        // Dividing lastModified by 1000 turns milliseconds into seconds. The range is inclusive at
        // both ends, so a file exactly at an edge still counts.
        override fun getLogFiles(startTimeSec: Long, endTimeSec: Long) =
            logDir.listFiles()!!.filter { it.lastModified() / 1000 in startTimeSec..endTimeSec }

        override fun printDiagnoseLog(tag: String?, content: String?, throwable: Throwable?) {
            println("$tag: $content ${throwable ?: ""}")
        }

        override fun flushLog() {}

        override fun setColorLevel(logLevel: Int) {}
    }

    @Before
    fun setUp() = initialize()

    @After
    fun tearDown() = server.close()

    /**
     * Calling this again within a test stands for a new start of the app; the retry tests use this
     * for the stored tasks.
     */
    private fun initialize() = TDDiag.initialize(app, TDDiagConfig.Builder()
        .setAppId("diag-app")
        .setAppKey(appKey)
        .setEnvironment(server.environment)
        .setLoggerAdapter(logger)
        .build(), true)

    /**
     * Random content lets the unzipped bytes be compared with the file. lastModified is moved back
     * by ageSec seconds, given in milliseconds.
     */
    private fun log(name: String, ageSec: Long, size: Int) = File(logDir, name).apply {
        writeBytes(Random.nextBytes(size))
        setLastModified((now - ageSec) * 1000)
    }

    /**
     * Polls every 50 ms for up to 30 s, idling the main looper each time. It fails, naming what it
     * waited for, once the deadline passes.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /**
     * Returns the status codes reported for one task, in arrival order, read under the list's
     * lock.
     */
    private fun statuses(taskId: String) = synchronized(server.statuses) {
        server.statuses.filter { it.taskId == taskId }.map { it.uploadStatus }
    }

    /**
     * Reads every zip entry into a map from entry name to its bytes.
     */
    private fun unzip(bytes: ByteArray) = HashMap<String, ByteArray>().apply {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val e = zip.nextEntry ?: break
                put(e.name, zip.readBytes())
            }
        }
    }

    @Test
    fun setUserIdAndForegroundSyncTheConfig() {
        TDDiag.setUserId(guid)
        // Setting the user id alone brings the first config request.
        waitFor("config sync on setUserId") { server.configRequests.size == 1 }
        // the foreground switch forces a sync; a background one right after is skipped
        assertTrue(TDDiag.syncConfig(true))
        waitFor("forced config sync") { server.configRequests.size == 2 }
        assertFalse(TDDiag.syncConfig(false))
        // The second request is the forced one. Its clientInfo must carry the guid set above, and
        // the app's package as bundle_id.
        val clientInfo = server.configRequests[1].getAsJsonObject("clientInfo")
        assertEquals(guid, clientInfo.get("guid").asString)
        assertEquals(app.packageName, clientInfo.get("bundle_id").asString)
    }

    @Test
    fun logsOfTheRequestedRangeAreUploadedInParts() {
        // The files are one hour and ten minutes old, both inside the two-hour task range of
        // now-7200 to now. The file aged three days falls outside it and must be left out.
        val older = log("asdk_1.log", 3600, 700_000)
        val newer = log("asdk_2.log", 600, 700_000)
        log("asdk_0.log", 3 * 86400, 1000)
        // The server holds a log request for this guid and task, which the next config sync picks
        // up.
        server.requestLogs(guid, "task-1", now - 7200, now)
        TDDiag.setUserId(guid)
        assertTrue(TDDiag.syncConfig(true))

        waitFor("success status") { 2 in statuses("task-1") }
        assertEquals(listOf(1, 2), statuses("task-1"))
        val cosUrl = server.statuses.last().cosUrl!!
        val path = cosUrl.substringAfter(":${server.port}")
        // Two files of 700000 random bytes, which compress little, must arrive as 2 parts. The
        // part count is keyed by the object path cut from cosUrl after the server's port.
        assertEquals(2, server.partsReceived[path])
        val files = unzip(server.objects.getValue(path))
        assertEquals(setOf("asdk_1.log", "asdk_2.log"), files.keys)
        assertArrayEquals(older.readBytes(), files["asdk_1.log"])
        assertArrayEquals(newer.readBytes(), files["asdk_2.log"])
    }

    @Test
    fun refusedUploadReportsFailureAndResumesOnNextStart() {
        log("asdk_1.log", 60, 1_500_000)
        // Parts from number 2 on are refused, so the first part is stored and the second fails.
        // The fail status must carry reasonType 4 and a reason mentioning 403.
        server.refusePartsFrom = 2
        server.requestLogs(guid, "task-2", now - 3600, now)
        TDDiag.setUserId(guid)
        waitFor("fail status and the first part") { 3 in statuses("task-2") && server.partsReceived.isNotEmpty() }
        val fail = server.statuses.last { it.taskId == "task-2" }
        assertEquals(4, fail.reasonType)
        assertTrue(fail.failReason!!.contains("403"))

        // the next start retries the stored task: only the refused part is sent again
        server.refusePartsFrom = Int.MAX_VALUE
        initialize()
        waitFor("success status") { 2 in statuses("task-2") }
        // Sequence: 1 and 3 on the first start, then 1 and 2 after re-initialising. The object's
        // part count reaches 2, counting the part already stored, and the archive holds the one
        // file.
        assertEquals(listOf(1, 3, 1, 2), statuses("task-2"))
        val path = server.statuses.last().cosUrl!!.substringAfter(":${server.port}")
        assertEquals(2, server.partsReceived[path])
        assertEquals(1, unzip(server.objects.getValue(path)).size)
    }

    @Test
    fun appUploadWithListenerReportsRefusalToIt() {
        log("asdk_1.log", 60, 10_000)
        // Refusing from part 1 makes the very first part fail.
        server.refusePartsFrom = 1
        TDDiag.setUserId(guid)
        var failed: Int? = null
        // An app upload named pay over the last hour. The listener must get onFail with reasonType
        // 4, and the statuses with uploadType 3 must show start then fail.
        TDDiag.upload(UploadParam("pay").setTimestamp(now - 3600, now).setListener(object : UploadListener {
            override fun onStart() {}
            override fun onProgress(progress: Int) {}
            override fun onSuccess() {}
            override fun onFail(reasonType: Int, msg: String) {
                failed = reasonType
            }
        }, true))
        waitFor("listener failure") { failed != null }
        assertEquals(4, failed)
        assertEquals(listOf(1, 3), synchronized(server.statuses) {
            server.statuses.filter { it.uploadType == 3 }.map { it.uploadStatus }
        })
    }

    @Test
    fun appUploadPacksTheNewestFilesWithinItsSizeLimit() {
        // Three 4000-byte files, 300, 200 and 100 s old. The 9000-byte limit lets only two in: the
        // newest, b and c, must be packed and a left out.
        log("a.log", 300, 4000)
        log("b.log", 200, 4000)
        log("c.log", 100, 4000)
        TDDiag.setUserId(guid)
        var done = false
        TDDiag.upload(UploadParam("pay").setTimestamp(now - 3600, now).setSizeLimit(9000)
            .setListener(object : UploadListener {
                override fun onStart() {}
                override fun onProgress(progress: Int) {}
                override fun onSuccess() {
                    done = true
                }
                override fun onFail(reasonType: Int, msg: String) {}
            }, true))
        waitFor("listener success") { done }
        val path = server.statuses.last().cosUrl!!.substringAfter(":${server.port}")
        assertEquals(setOf("b.log", "c.log"), unzip(server.objects.getValue(path)).keys)
    }

    @Test
    fun aRefusedTaskIsTriedThreeTimesInAll() {
        log("asdk_1.log", 60, 1000)
        server.refusePartsFrom = 1
        server.requestLogs(guid, "task-3", now - 3600, now)
        TDDiag.setUserId(guid)
        // Each round waits until the task's fail count equals the round number, then
        // re-initialises for the next start.
        for (attempt in 1..3) {
            waitFor("fail status $attempt") { statuses("task-3").count { it == 3 } == attempt }
            initialize()
        }
        // the fourth start finds nothing left to retry; only a new config sync would ask again
        Thread.sleep(500)
        // The sleep gives any further attempt time to show; exactly three start/fail pairs must be
        // recorded.
        assertEquals(listOf(1, 3, 1, 3, 1, 3), statuses("task-3"))
    }
}
