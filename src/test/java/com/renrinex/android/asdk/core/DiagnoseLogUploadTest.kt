/*
 * Checks that SDK init brings up the diagnosis log client and that this client reaches a diagnosis
 * server. The first test runs a local DiagServer under ASDKManager's TDDIAG app id and key and
 * asks it for the current qimei's logs of the last hour. It then switches the host to the
 * background and back, and checks the config requests and the uploaded zip. The second test issues
 * "diag" before and after init and waits for a status line. Both tests wait by pumping the host's
 * looper for at most 30 s.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.example.Host
import com.tencent.tddiag.standin.DiagServer
import com.tencent.tddiag.util.RequestUtil
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs G1, G2 through the ASDK: init starts TDDiag with the SDK's DiagnoseLogAdapter, the qimei
 * that init fetches becomes its user id, a foreground switch syncs the config and the SDK's log
 * files go up.
 */
@RunWith(RobolectricTestRunner::class)
class DiagnoseLogUploadTest {
    @Test
    fun foregroundSwitchSyncsAndUploadsTheSdkLogsTheServerAsksFor() {
        val host = Host(out = {})
        host.run("init demo1")
        assertTrue(host.awaitLog("init all success"))
        // use closes the server even when an assertion inside fails.
        DiagServer(ASDKManager.TDDIAG_APP_ID, ASDKManager.TDDIAG_APP_KEY).use { server ->
            RequestUtil.setEnvironment(server.environment)
            // init fetched the qimei, which became TDDiag's user id
            val qimei36 = QimeiManager.getInstance().getQimei36()!!
            assertTrue(qimei36.isNotEmpty())
            // Times are in seconds: the window runs from an hour back to a minute ahead, covering
            // the logs this init just wrote.
            val now = System.currentTimeMillis() / 1000
            server.requestLogs(qimei36, "task-asdk", now - 3600, now + 60)

            // the game goes to the background and comes back
            host.run("background")
            host.run("foreground")
            // Upload status 2 for task-asdk is the state this test waits for as success.
            waitFor(host, "success status") { server.statuses.any { it.taskId == "task-asdk" && it.uploadStatus == 2 } }

            assertTrue(server.configRequests.isNotEmpty())
            // Every config request must carry the qimei as clientInfo.guid.
            assertTrue(server.configRequests.all { it.getAsJsonObject("clientInfo").get("guid").asString == qimei36 })
            // The part of cosUrl after ":port" is the key under which the server stored the
            // uploaded object.
            val path = server.statuses.last().cosUrl!!.substringAfter(":${server.port}")
            val files = HashMap<String, String>()
            // Unpacks the upload into a map from entry name to text, reading until nextEntry
            // returns null.
            ZipInputStream(ByteArrayInputStream(server.objects.getValue(path))).use { zip ->
                while (true) {
                    val e = zip.nextEntry ?: break
                    files[e.name] = String(zip.readBytes())
                }
            }
            // The zip must hold exactly the files in the SDK's log directory, with none missing
            // and none extra.
            assertEquals(File(LoggerFactory.SAVE_FILE_PATH).list()!!.toSet(), files.keys)
            assertTrue(files.values.any { it.contains("begin in asdk") })
        }
    }

    private fun waitFor(host: Host, what: String, cond: () -> Boolean) {
        // pumpUntil keeps pumping until cond holds or 30 s pass, and the assertion message names
        // what was awaited.
        assertTrue("timed out waiting for $what", host.pumpUntil(30_000, cond))
    }

    @Test
    fun diagnosisServerIsReachedHoweverTDDiagWasInitialised() {
        val lines = java.util.concurrent.CopyOnWriteArrayList<String>()
        val host = Host(out = { lines.add(it) })
        // "diag" runs once before init and once after it, so the client is set up in both orders
        // before the foreground switch.
        host.runAll("diag;init demo1;wait 2000;diag;background;foreground")
        assertTrue(lines.toString(), host.pumpUntil(30_000) { host.pump(1000); host.run("diag status"); host.results.last().contains(":2 https://") })
        // The log must show no ConnectException from either setup order.
        assertTrue(lines.none { it.contains("ConnectException") })
    }
}
