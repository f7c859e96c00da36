/*
 * Checks that HyDeviceProxy derives an SDID and an HDID from device data and pushes each new SDID
 * to its watchers. The watcher feeds a blocking queue, so the test can wait for pushes. The HDID
 * is read from DeviceFingerprintSDK and is polled, because nothing pushes it. The test runs three
 * times in a row: once for a first fingerprint, once after only qimei36 changes, and once after
 * ANDROID_ID changes.
 */
package com.hy

import android.provider.Settings
import com.dallevex.security.DeviceFingerprintSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HyDeviceProxyTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The watcher adds values from whatever thread pushes them, and the test thread takes them
     * with a blocking poll.
     */
    private val sdids = LinkedBlockingQueue<String>()

    /** The next SDID pushed to the watcher that differs from [previous]. */
    private fun nextSdid(previous: String?): String {
        while (true) {
            // A null from poll means 10 s passed with no push, and that fails the test. A value
            // equal to previous is skipped, so a repeated push of the old SDID does not count as a
            // new one.
            val sdid = sdids.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no SDID pushed")
            if (sdid != previous) return sdid
        }
    }

    /**
     * Polls every 20 ms for up to 10 s. An empty HDID counts as not ready yet, so
     * awaitHdidChange("") returns the first non-empty value.
     */
    private fun awaitHdidChange(previous: String): String {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            val hdid = DeviceFingerprintSDK.getInstance().hdid
            if (hdid.isNotEmpty() && hdid != previous) return hdid
            Thread.sleep(20)
        }
        throw AssertionError("HDID did not change")
    }

    @Test
    fun fingerprintComputesIdsFromDeviceDataAndPushesSdidToWatchers() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c01d3e4b7aa")
        val proxy = HyDeviceProxy.getInstance()
        // The watcher is registered before startDeviceFingerprint so that the first push cannot be
        // missed.
        proxy.addWatcher { sdids.add(it) }
        proxy.setQimei36("", "qimei36-first")
        proxy.setAppId("1024")
        proxy.startDeviceFingerprint(app)

        val first = nextSdid(null)
        val hdid = awaitHdidChange("")
        assertEquals(first, proxy.deviceIdAlt)
        assertTrue(proxy.deviceId.isNotEmpty())
        // The hardware id and the id pushed to watchers must be two different values.
        assertNotEquals(hdid, first)

        // a new qimei36 gives a new SDID for the watchers; the hardware id stays
        proxy.setQimei36("", "qimei36-second")
        proxy.startDeviceFingerprint(app)
        val second = nextSdid(first)
        assertNotEquals(first, second)
        // Read directly instead of awaited, because the HDID must keep its old value.
        assertEquals(hdid, DeviceFingerprintSDK.getInstance().hdid)

        // another android id is another device: HDID and SDID change
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0be77f1c9a6d2210")
        proxy.startDeviceFingerprint(app)
        // The wait is the real check here: it throws after 10 s if the HDID still equals the old
        // one.
        assertNotEquals(hdid, awaitHdidChange(hdid))
        assertNotEquals(second, nextSdid(second))
    }
}
