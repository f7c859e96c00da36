package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.example.Host
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import java.io.File

/**
 * Job B14: the debug maps answer only in the example app's own process. ProcessUtil2 reads the name
 * from /proc/<pid>/cmdline, where Android puts an app's process name; Robolectric's pid (0) has none,
 * so a process carrying the example app's name stands for that process here.
 */
@RunWith(RobolectricTestRunner::class)
class ASDKDebugInfoTest {
    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun debugMapsAnswerOnlyInTheExampleAppsProcess() {
        val host = Host(out = {})
        host.run("init demo1")
        assertTrue(host.awaitLog("init all success"))
        host.runAll("buy gem_60 o-debug;paid o-debug;deeplink com.renrinex.android.asdk.asdkcallback://common?status=succeed;wait 1500")
        assertTrue(io { ASDKDebugInfo.getPurchaseDebugInfo() }.isEmpty())
        // its stdin is this JVM's pipe: it ends with the JVM at the latest
        val example = ProcessBuilder("bash", "-c", "exec -a com.renrinex.android.asdk.example cat").start()
        try {
            val cmdline = File("/proc/${example.pid()}/cmdline")
            while (!cmdline.readText().startsWith("com.renrinex.android.asdk.example")) Thread.sleep(10)
            ShadowProcess.setPid(example.pid().toInt())
            val purchases = io { ASDKDebugInfo.getPurchaseDebugInfo() }
            assertEquals(setOf("o-debug\n【已提交核验】"), purchases.keys)
            assertTrue(purchases.values.single(), purchases.values.single().contains("productId:gem_60"))
            val network = ASDKDebugInfo.getNetworkDebugInfo()
            assertEquals("demo1", network["app_id"])
            assertEquals("hello-test", network["method"])
            assertEquals("demo1", ASDKDebugInfo.getReportParams()["app_id"])
            assertEquals("3", ASDKDebugInfo.getConfigSnapshot()["queryOrderStatusMaxTimes"])
        } finally {
            example.destroy()
        }
    }
}
