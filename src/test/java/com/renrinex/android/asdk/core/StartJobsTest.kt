/*
 * Covers init and the calls a game makes right after it. Each test builds its own Host and checks
 * server calls, log lines, files, reporting parameters and ASDKManager state. initedHost only
 * issues "init", so tests that need init to finish wait for a log line themselves. The last test
 * checks the command line format of the host: commands separated by ';', each waiting for its own
 * result.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.rainbow.RainbowConfig
import com.renrinex.android.asdk.example.Host
import com.tencent.qqlive.module.videoreport.VideoReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Jobs A1, A2, B1, B2, B3, B10, B11: the start, init, user id, products, logs and remote config, run
 * from the example host against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    /**
     * Returns without waiting for init; callers await whichever log line they need.
     */
    private fun initedHost(appId: String = "demo1"): Host {
        val host = Host(out = {})
        host.run("init $appId")
        return host
    }

    @Test
    fun initRunsTheWholeInitJob() {
        val host = initedHost()
        assertTrue(host.awaitLog("init all success"))
        // Copied so the list stays fixed while it is searched and printed.
        val calls = host.server.calls.toList()
        assertTrue(calls.toString(), calls.contains("init_asdk demo1"))
        assertTrue(calls.toString(), calls.contains("get_pay_list demo1"))
        // The web channel must be started with channel id 101.
        assertTrue(host.awaitLog("begin init channel, com.renrinex.android.asdk.channel.web.WebChannel, id: 101"))
        // Init creates the Room database file purchase.db.
        assertTrue(File(host.app.getDatabasePath("purchase.db").path).exists())
    }

    @Test
    fun unknownAppIdEndsInitWithTheServerError() {
        val host = initedHost("no_such_app")
        assertTrue(host.awaitLog("init error"))
        assertTrue(host.server.calls.contains("init_asdk no_such_app"))
        // A server error on init_asdk stops init before the pay list is fetched.
        assertFalse(host.server.calls.contains("get_pay_list no_such_app"))
    }

    @Test
    fun userIdIsKeptAndPublishedToReporting() {
        val host = initedHost()
        host.run("user player42")
        assertEquals("player42", ASDKManager.getUserid())
        // The user id is also published as user_id in VideoReport's public parameters.
        assertEquals("player42", VideoReport.getPublicParams()["user_id"])
    }

    @Test
    fun productsComeFromTheServerWithPricesAndAnEmptyListAsksForAll() {
        val host = initedHost()
        host.run("products gem_60")
        // Each product is shown as id, quoted title, formatted price, raw price and currency.
        assertTrue(host.results.toString(), host.results.contains("products: ok gem_60 '60 Gems' \$0.99 USD"))
        // Cleared so the next assertion sees only the result of the call without ids.
        host.results.clear()
        // With no ids the host asks for every product, which returns both gem_60 and gem_300.
        host.run("products")
        assertEquals(listOf("products: ok gem_60 '60 Gems' \$0.99 USD, gem_300 '300 Gems' \$4.99 USD"), host.results)
        assertEquals("4.99", ASDKManager.getProducts()["gem_300"]?.price)
    }

    @Test
    fun logLinesReachTheGameCallbackAndTheHourlyFile() {
        val host = initedHost()
        assertTrue(host.awaitLog("init all success"))
        // The pump gives the log writer time to write the line to disk.
        host.pump(300)
        // The file is named by the current hour as "yyyy-MM-dd HH" plus ".txt" in the SDK's log
        // directory.
        val file = File(LoggerFactory.SAVE_FILE_PATH, SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA).format(System.currentTimeMillis()) + ".txt")
        assertTrue(file.path, file.exists())
        assertTrue(file.readText().contains("init all success"))
    }

    @Test
    fun remoteConfigSetsTheOrderPollLimits() {
        val host = initedHost()
        assertTrue(host.awaitLog("fetch full config succeed"))
        host.pump(300)
        // The config holds "3" as a string; getQueryOrderStatusMaxTimes reads it as the int 3, and
        // the intervals are three steps of 300.
        assertEquals("3", RainbowConfig.getConfig("queryOrderStatusMaxTimes"))
        assertEquals(3, ASDKManager.getQueryOrderStatusMaxTimes())
        assertEquals(listOf(300, 300, 300), ASDKManager.orderStatusQueryIntervals.toList())
    }

    @Test
    fun manifestDeclaresTheProviderAndTheCallbackSchemes() {
        val host = Host(out = {})
        val pm = host.app.packageManager
        // Providers are listed only when GET_PROVIDERS is requested.
        val providers = pm.getPackageInfo(host.app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers
        assertTrue(providers!!.any { it.name == "com.renrinex.android.asdk.core.login.LogContentProvider" })
        for (scheme in listOf("asdkcallback", "logincallback")) {
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("com.renrinex.android.asdk.$scheme://x"))
            // single fails unless each callback scheme resolves to exactly one activity, which
            // must be DialogActivity.
            assertEquals(DialogActivity::class.java.name, pm.queryIntentActivities(intent, 0).single().activityInfo.name)
        }
    }

    @Test
    fun exampleHostRunsCommandsFromItsCommandLine() {
        val lines = ArrayList<String>()
        // runAll splits its argument at ';' and runs the commands in order.
        Host(out = { lines.add(it) }).runAll("init demo1;products gem_60;products gem_300;user p1")
        assertTrue(lines.toString(), lines.any { it.contains("[products] ok gem_60 '60 Gems' \$0.99 USD") })
        // a repeated command waits for its own result
        assertTrue(lines.toString(), lines.indexOfFirst { it.contains("[products] ok gem_300") } in lines.indexOf("> products gem_300")..lines.indexOf("> user p1"))
        // The output must also contain lines tagged "[log 4]".
        assertTrue(lines.any { it.contains("[log 4]") })
    }
}
