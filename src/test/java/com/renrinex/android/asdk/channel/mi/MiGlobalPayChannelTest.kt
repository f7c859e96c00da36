/*
 * Drives MiGlobalPayChannel for app mi1 through the example Host and the billing client library.
 * initedHost runs init and sets the user. awaitCashier pumps until the cashier screen is on top.
 * owned asks the store, through a separate client, which purchases are still unconsumed.
 * payInStore pays an order through a flow that the channel does not listen to. The tests cover the
 * floating ball and its page, a cancel that removes the ball, a paid purchase being verified and
 * consumed, recovery of purchases paid outside the channel on the next init, and the cashier's
 * product text.
 */
package com.renrinex.android.asdk.channel.mi

import android.os.Looper
import com.iap.common.floating.FloatBallView
import com.iap.common.floating.WebActivity
import com.renrinex.android.asdk.example.Host
import com.xiaomi.billingclient.api.BillingCashierActivity
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.SkuDetails
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import standin.AsdkServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job D3 from the example host: the data file's app mi1 pays through MiGlobalPayChannel and the
 * Xiaomi billing stand-in, whose cashier shows the billing library's floating ball.
 */
@RunWith(RobolectricTestRunner::class)
class MiGlobalPayChannelTest {

    /**
     * out receives the host's printed lines; by default they are dropped.
     */
    private fun initedHost(out: (String) -> Unit = {}): Host {
        val host = Host(out)
        host.run("init mi1")
        // 401 is the id the host logs for this channel.
        assertTrue(host.awaitLog("begin init channel, com.renrinex.android.asdk.channel.mi.MiGlobalPayChannel, id: 401"))
        host.run("user player7")
        return host
    }

    private fun awaitCashier(host: Host): BillingCashierActivity {
        host.pumpUntil { host.currentActivity() is BillingCashierActivity }
        return host.currentActivity() as BillingCashierActivity
    }

    /**
     * Requires a current activity; reads the views its window manager holds.
     */
    private fun balls(host: Host) = Shadow.extract<ShadowWindowManagerImpl>(host.currentActivity()!!.windowManager)
        .views.filterIsInstance<FloatBallView>()

    /** The purchases the store still holds unconsumed. */
    private fun owned(host: Host): List<Purchase> {
        var owned: List<Purchase>? = null
        // A fresh client, separate from the channel's own, so the query shows the store's state
        // and not the channel's.
        val client = BillingClient.newBuilder(host.app).setListener { _, _ -> }.build()
        client.startConnection(object : com.xiaomi.billingclient.api.BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: com.xiaomi.billingclient.api.BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases -> owned = purchases }
        // The query's callback runs on the main looper. Idling runs it, and owned!! fails if it
        // never ran.
        shadowOf(Looper.getMainLooper()).idle()
        return owned!!
    }

    @Test
    fun screenShowsTheFloatingBallWhoseTapOpensItsPage() {
        val lines = CopyOnWriteArrayList<String>()
        val host = initedHost { lines.add(it) }
        host.run("buy gem_60 mi-ball-1")
        awaitCashier(host)
        host.run("screen")
        // The screen command prints each window on a line indented by two spaces.
        assertTrue(lines.toString(), lines.contains("  screen window FloatBallView"))
        // Taps the view with id i, the one the ball test above also clicks.
        host.run("tap i")
        assertTrue(lines.toString(), host.currentActivity() is WebActivity)
    }

    @Test
    fun unpaidCashierFailsThePurchaseAndTakesItsFloatingBallAlong() {
        val host = initedHost()
        host.run("buy gem_60 mi-order-1")
        val cashier = awaitCashier(host)
        assertEquals(1, balls(host).size)
        host.run("back")
        host.await("buy")
        assertTrue(host.results.last(), host.results.last().startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException"))
        // Uses the cashier captured before back, since the current activity has changed by now.
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(cashier.windowManager).views.none { it is FloatBallView })
    }

    @Test
    fun paidPurchaseIsVerifiedAndConsumed() {
        val host = initedHost()
        // Marks gem_60 as paid for the next cashier. The paid command below marks the server order
        // as paid.
        BillingClient.setPaid("gem_60")
        host.run("buy gem_60 mi-order-2")
        host.run("paid mi-order-2")
        awaitCashier(host)
        // Closing a paid cashier completes the flow with a purchase.
        host.run("tap Close")
        host.await("buy")
        assertEquals("buy: ok mi-order-2", host.results.last())
        assertTrue(host.server.orders["mi-order-2"]!!.optBoolean("verified"))
        // verified with the store's own order id, not the game's
        assertTrue(host.server.orders["mi-order-2"]!!.getString("ch_order_id").startsWith("MI"))
        // Consumption empties the store's owned list.
        assertTrue(owned(host).isEmpty())
    }

    /** The store pays [orderId]'s product through a flow the game does not listen to. */
    private fun payInStore(host: Host, sku: String, orderId: String) {
        // The account id is player7 and the profile id is orderId, so the store purchase carries
        // the game's order id.
        BillingClient.setPaid(sku)
        val store = BillingClient.newBuilder(host.app).setListener { _, _ -> }.build()
        store.startConnection(object : com.xiaomi.billingclient.api.BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: com.xiaomi.billingclient.api.BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        store.launchBillingFlow(host.currentActivity()!!, BillingFlowParams.newBuilder()
            .setSkuDetails(SkuDetails().apply { this.sku = sku })
            .setObfuscatedAccountId("player7").setObfuscatedProfileId(orderId).build())
        awaitCashier(host)
        // Closing the cashier completes this flow, and the purchase stays owned because nothing
        // consumes it.
        host.run("tap Close")
    }

    @Test
    fun initRecoversEachPurchasePaidWhileTheAppWasNotListening() {
        val host = initedHost()
        host.run("buy gem_300 mi-order-3")
        awaitCashier(host)
        host.run("back")
        host.await("buy")
        // the same order paid in the store through a flow the game no longer listens to
        payInStore(host, "gem_300", "mi-order-3")
        // and the paid order of an earlier session, still owned
        host.server.orders["mi-order-5"] = JSONObject().put("order_id", "mi-order-5").put("app_id", "mi1")
            .put("prod_id", "gem_60").put("user_id", "player7").put("status", AsdkServer.ORDER_PAID)
        payInStore(host, "gem_60", "mi-order-5")
        // One owned purchase each for mi-order-3 and mi-order-5.
        assertEquals(2, owned(host).size)
        // a later purchase, not paid, takes the in-flight place
        host.run("buy gem_60 mi-order-4")
        awaitCashier(host)
        host.run("back")

        // The server marks the order paid before init runs again, so verification can succeed for
        // it.
        host.run("paid mi-order-3")
        host.run("init mi1")
        // Gives the re-run init 2 s to verify and consume both owned purchases.
        host.pump(2000)
        assertTrue(host.server.orders["mi-order-3"]!!.optBoolean("verified"))
        assertTrue(host.server.orders["mi-order-5"]!!.optBoolean("verified"))
        // each consumed with its own token
        assertTrue(owned(host).isEmpty())
    }

    @Test
    fun cashierShowsTheProductAndTheStorePaysItsNextPurchase() {
        val host = initedHost()
        host.run("storepaid")
        host.run("buy gem_60 mi-order-5")
        // the channel loaded the SKU details of all the app's products
        assertTrue(findText(awaitCashier(host).window.decorView, "60 Gems \$0.99"))
        host.run("tap Close")
        host.await("buy")
        assertEquals("buy: ok mi-order-5", host.results.last())
        assertTrue(owned(host).isEmpty())
    }

    /**
     * Searches depth first through the view tree and is true if any TextView's text equals text
     * exactly.
     */
    private fun findText(v: android.view.View, text: String): Boolean = (v as? android.widget.TextView)?.text?.toString() == text ||
        (v is android.view.ViewGroup && (0 until v.childCount).any { findText(v.getChildAt(it), text) })
}
