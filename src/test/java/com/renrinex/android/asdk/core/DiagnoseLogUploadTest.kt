package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.example.Host
import com.tencent.tddiag.standin.DiagServer
import com.tencent.tddiag.util.RequestUtil
import java.io.ByteArrayInputStream
import java.io.File
import java.util.UUID
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs G1, G2 through the ASDK: init starts TDDiag with the SDK's DiagnoseLogAdapter, the qimei
 * becomes its user id, a foreground switch syncs the config and the SDK's log files go up.
 */
@RunWith(RobolectricTestRunner::class)
class DiagnoseLogUploadTest {
    @Test
    fun foregroundSwitchSyncsAndUploadsTheSdkLogsTheServerAsksFor() {
        val host = Host(out = {})
        host.run("init demo1")
        DiagServer(ASDKManager.TDDIAG_APP_ID, ASDKManager.TDDIAG_APP_KEY).use { server ->
            RequestUtil.setEnvironment(server.environment)
            val qimei36 = UUID.randomUUID().toString()
            // the qimei SDK's answer, as BeaconReporter hands it on
            QimeiManager.getInstance().saveQimei("qimei16", qimei36)
            waitFor(host, "config sync on the user id") { server.configRequests.size == 1 }
            val now = System.currentTimeMillis() / 1000
            server.requestLogs(qimei36, "task-asdk", now - 3600, now + 60)

            // the game goes to the background and comes back
            host.run("background")
            host.run("foreground")
            waitFor(host, "success status") { server.statuses.any { it.taskId == "task-asdk" && it.uploadStatus == 2 } }

            assertEquals(2, server.configRequests.size)
            val path = server.statuses.last().cosUrl!!.substringAfter(":${server.port}")
            val files = HashMap<String, String>()
            ZipInputStream(ByteArrayInputStream(server.objects.getValue(path))).use { zip ->
                while (true) {
                    val e = zip.nextEntry ?: break
                    files[e.name] = String(zip.readBytes())
                }
            }
            assertEquals(File(LoggerFactory.SAVE_FILE_PATH).list()!!.toSet(), files.keys)
            assertTrue(files.values.any { it.contains("begin in asdk") })
        }
    }

    private fun waitFor(host: Host, what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            host.pump(50)
        }
    }
}
