package com.renrinex.android.asdk.channel.huawei

import com.huawei.hms.iap.HmsCashierActivity
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.renrinex.android.asdk.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job D2 from the example host: the data file's app huawei1 pays through HuaweiChannel, whose
 * HuaweiPayActivity opens the HMS IAP stand-in's cashier.
 */
@RunWith(RobolectricTestRunner::class)
class HuaweiChannelTest {

    private fun initedHost(): Host {
        val host = Host(out = {})
        // as on a device, a screen the manifest doesn't declare can't be started (HuaweiPayActivity)
        shadowOf(host.app).checkActivities(true)
        host.run("init huawei1")
        assertTrue(host.awaitLog("begin init channel, com.renrinex.android.asdk.channel.huawei.HuaweiChannel, id: 301"))
        host.run("user player7")
        return host
    }

    /** Pumps until HMS shows its cashier screen. */
    private fun awaitCashier(host: Host): HmsCashierActivity {
        host.pumpUntil { host.currentActivity() is HmsCashierActivity }
        return host.currentActivity() as HmsCashierActivity
    }

    /** The purchases HMS still holds unconsumed for the channel's app id. */
    private fun owned(host: Host): List<String> {
        var data: List<String>? = null
        Iap.getIapClient(HuaweiContextWrapper(host.app)).obtainOwnedPurchases(OwnedPurchasesReq())
            .addOnSuccessListener { data = it.inAppPurchaseDataList }
        Host.mainLooperIdle()
        return data!!
    }

    @Test
    fun closingTheCashierUnpaidCancelsThePurchase() {
        val host = initedHost()
        host.run("buy gem_60 hw-order-1")
        awaitCashier(host)
        host.run("back")
        host.await("buy")
        assertTrue(host.results.last(), host.results.last().startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException"))
        assertTrue(owned(host).isEmpty())
    }

    @Test
    fun paidPurchaseIsVerifiedAndConsumed() {
        val host = initedHost()
        Iap.setPaid("gem_60")
        host.run("buy gem_60 hw-order-2")
        host.run("paid hw-order-2")
        awaitCashier(host)
        host.run("tap Close")
        host.await("buy")
        assertEquals("buy: ok hw-order-2", host.results.last())
        assertTrue(host.server.orders["hw-order-2"]!!.optBoolean("verified"))
        host.pump(1000)
        assertTrue(owned(host).isEmpty())
    }

    @Test
    fun initRecoversAPurchasePaidAfterTheAppGaveUp() {
        val host = initedHost()
        host.run("buy gem_300 hw-order-3")
        val cashier = awaitCashier(host).intent
        host.run("back")
        host.await("buy")
        assertTrue(host.results.last().startsWith("buy: failed"))
        // the player still pays in HMS for the same request; nobody waits for the result any more
        Iap.setPaid("gem_300")
        Robolectric.buildActivity(HmsCashierActivity::class.java, cashier).setup().get().finish()
        assertEquals(1, owned(host).size)
        // a later purchase, not paid, takes the in-flight place
        host.run("buy gem_60 hw-order-4")
        awaitCashier(host)
        host.run("back")

        host.run("paid hw-order-3")
        host.run("init huawei1")
        host.pump(2000)
        assertTrue(host.server.orders["hw-order-3"]!!.optBoolean("verified"))
        assertTrue(owned(host).isEmpty())
    }

    @Test
    fun theStorePaysItsNextPurchase() {
        val host = initedHost()
        host.run("storepaid")
        host.run("buy gem_60 hw-order-5")
        awaitCashier(host)
        host.run("tap Close")
        host.await("buy")
        assertEquals("buy: ok hw-order-5", host.results.last())
        host.pump(1000)
        assertTrue(owned(host).isEmpty())
    }
}
