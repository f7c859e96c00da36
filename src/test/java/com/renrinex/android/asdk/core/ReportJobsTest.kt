/*
 * Checks what init sends to reporting: events reaching the host server's report list, the qimei,
 * the device risk id and a recorded crash. The server and its report list last for the whole
 * process, so each test notes the list size before acting. awaitReport then looks only past that
 * index, pumping the host until a matching EventRecordV2 arrives. The list is read under its own
 * lock because reports are appended while the test reads it.
 */
package com.renrinex.android.asdk.core

import android.provider.Settings
import com.hy.HyDeviceProxy
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.example.Host
import com.tencent.beacon.pack.EventRecordV2
import com.tencent.bugly.library.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/**
 * Jobs B12 and J1: init starts DataTong and Beacon reporting, fetches the qimei, starts the device
 * fingerprint and registers the crash listeners; the events reach the server stand-in's report
 * endpoint.
 */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest {

    /** The server stand-in serves the whole process: only the reports after [from] count. */
    private fun awaitReport(host: Host, from: Int, what: String, match: (EventRecordV2) -> Boolean): EventRecordV2 {
        // pumpFor returns the first non-null result; on timeout it gives null, and the error lists
        // every call the server saw.
        return host.pumpFor { synchronized(host.server.reports) { host.server.reports.drop(from).firstOrNull(match) } }
            ?: throw AssertionError("no $what report in ${host.server.calls}")
    }

    @Test
    fun initReportsTheAppStartWithThePublicParamsToTheBeaconUpload() {
        val host = Host(out = {})
        // Noted before init, so reports sent by init itself count.
        val from = host.server.reports.size
        host.run("init demo1")
        val qimei36 = QimeiManager.getInstance().getQimei36()!!
        assertTrue(qimei36.isNotEmpty())

        val firstOpen = awaitReport(host, from, "first_open") { it.eventCode == "first_open" }
        // first_open carries the qimei as back_qimei, the app id, the SDK version string and a
        // sequence value.
        assertEquals(qimei36, firstOpen.params["back_qimei"])
        assertEquals("demo1", firstOpen.params["app_id"])
        assertEquals("1.0.19_10019_3", firstOpen.params["sdk_version"])
        assertTrue(firstOpen.params.containsKey("sequence"))
        awaitReport(host, from, "process_start") { it.eventCode == "process_start" }
    }

    @Test
    fun theRemoteConfigsSamplingReachesTheBeaconUpload() {
        val host = Host(out = {})
        host.run("init demo1")
        // demo1's remote config samples set_user_id at rate 0
        assertTrue(host.awaitLog("fetch full config succeed"))
        // Taken only after the config fetch, so sampling is already in force for the reports that
        // follow.
        val from = host.server.reports.size
        host.run("user p1")
        host.run("products gem_60")

        awaitReport(host, from, "get_products") { it.eventCode == "get_products" }
        // get_products arriving shows that uploads are flowing, while set_user_id, sampled at rate
        // 0, must be missing after `from`.
        assertTrue(synchronized(host.server.reports) { host.server.reports.drop(from).none { it.eventCode == "set_user_id" } })
    }

    @Test
    fun aChangedRiskDeviceIdIsReported() {
        val host = Host(out = {})
        // a device this process has not seen yet
        Settings.Secure.putString(host.app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
        val from = host.server.reports.size
        host.run("init demo1")
        val proxy = HyDeviceProxy.getInstance()
        // The first risk report must carry the proxy's current deviceIdAlt as sdid.
        val first = awaitReport(host, from, "risk device") { it.eventCode == "AccountRiskRequest" && it.params["sdid"] == proxy.deviceIdAlt }

        // the fingerprint library finds the device changed and pushes a new safe device id
        Settings.Secure.putString(host.app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
        // The fingerprint is restarted after the ANDROID_ID change, so a new id can be pushed.
        proxy.startDeviceFingerprint(host.app)
        // The second report is the first one whose sdid differs from the first report's, and it
        // must carry the new deviceIdAlt.
        val second = awaitReport(host, from, "changed risk device") { it.eventCode == "AccountRiskRequest" && it.params["sdid"] != first.params["sdid"] }
        assertEquals(proxy.deviceIdAlt, second.params["sdid"])
    }

    @Test
    fun aCrashIsRecordedWithTheQimeiAsExtraMessage() {
        val host = Host(out = {})
        host.run("init demo1")
        val qimei36 = QimeiManager.getInstance().getQimei36()!!
        // The exception goes uncaught on its own thread; join waits for it, so the crash handler
        // has run before the crash files are read.
        Thread { throw IllegalStateException("game thread failed") }.apply { start(); join() }

        // single fails unless exactly one crash file contains the message.
        val record = Bugly.getCrashDir().listFiles()!!.map { it.readText() }.single { it.contains("game thread failed") }
        assertTrue(record, record.contains("extra: qimei:$qimei36"))
        // Bugly's unique id is also set to the qimei.
        assertEquals(qimei36, Bugly.getUniqueId())
        assertTrue(host.awaitLog("onUploadEnd"))
    }
}
