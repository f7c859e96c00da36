package com.renrinex.android.asdk.channel.rustore

import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.example.Host
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.internal.PaymentComponent
import standin.AsdkServer

/**
 * Job D4: the RuStore channel as the game reaches it through ASDKManager, from the example host,
 * against the RuStore payment server's stand-in (app "rustore1" of the server's data file).
 */
@RunWith(RobolectricTestRunner::class)
class RustoreChannelTest {

    private val lines = CopyOnWriteArrayList<String>()
    private lateinit var host: Host

    @Before
    fun setUp() {
        host = Host(out = { lines.add(it) })
    }

    @After
    fun tearDown() = host.close()

    private fun init() {
        host.run("init rustore1")
        assertTrue(host.awaitLog("begin init success"))
    }

    /** purchaseProduct as the game calls it: the order id on success, else the error. */
    private fun buy(productId: String, orderId: String, closeSheet: Boolean = false): Any {
        val result = AtomicReference<Any>()
        ASDKManager.purchaseProduct(host.currentActivity()!!, orderId, productId, object : PublicPurchaseListener {
            override fun onSucceed(orderId: String) = result.set(orderId)
            override fun onFailed(error: Throwable) = result.set(error)
        })
        val end = System.currentTimeMillis() + 30000
        while (result.get() == null && System.currentTimeMillis() < end) {
            host.pump(50)
            // the player presses the back key on the pay sheet
            if (closeSheet && host.currentActivity()?.javaClass?.simpleName == "PayActivity") host.run("back")
        }
        return result.get()
    }

    @Test
    fun initRecoversThePaidUnconfirmedPurchase() {
        // the order of the server's paid purchase p-100 (order id order-100), made in an earlier session
        host.server.orders["order-100"] = JSONObject().put("order_id", "order-100").put("app_id", "rustore1")
            .put("prod_id", "gem_1").put("user_id", "").put("status", AsdkServer.ORDER_PAID)

        init()

        assertTrue(host.awaitLog("Retry start--verify---: order-100"))
        host.pump(500)
        // the provider read the server's app id through the channel's context
        assertEquals("2063541234", PaymentComponent.instance!!.consoleApplicationId.value)
        assertTrue(host.server.calls.toString(), host.server.calls.contains("query_order rustore1"))
        assertTrue(host.server.orders.getValue("order-100").optBoolean("verified"))
    }

    @Test
    fun unpaidPurchaseEndsInTheCodesError() {
        init()

        val error = buy("gem_1", "rs-unpaid", closeSheet = true)

        assertTrue(error.toString(), error is PaymentCanceledException)
        assertFalse(host.server.orders.getValue("rs-unpaid").optBoolean("verified"))
    }

    @Test
    fun paidPurchaseSucceedsAndIsConfirmed() {
        init()
        // the server's order id, which the channel sends to RuStore as the purchase's order id
        host.run("storepaid rs-paid")

        assertEquals("rs-paid", buy("gem_1", "rs-paid"))
        assertTrue(host.server.orders.getValue("rs-paid").optBoolean("verified"))
        assertTrue(host.awaitLog("Normal sdk start--confirm--- purchase: rs-paid success."))
    }

    @Test
    fun purchasePaidAfterTheSheetClosedIsRecovered() {
        init()
        assertTrue(buy("gem_1", "rs-late", closeSheet = true) is PaymentCanceledException)
        // the player pays the purchase in RuStore after all
        host.run("storepaid rs-late")

        // the next purchase's end has the channel look for paid purchases
        assertTrue(buy("gem_1", "rs-next", closeSheet = true) is PaymentCanceledException)

        assertTrue(host.awaitLog("Retry sdk start--confirm--- purchase: rs-late success."))
        assertTrue(host.pumpUntil { host.server.orders.getValue("rs-late").optBoolean("verified") })
    }

    @Test
    fun backOnThePayPageIsReported() {
        init()

        assertTrue(buy("gem_1", "rs-back", closeSheet = true) is PaymentCanceledException)

        // the report reaches the server's report endpoint, and the host shows it
        assertTrue(lines.toString(), host.pumpUntil { lines.contains("  [server] report channel_pay_page_launch_result") })
        val report = synchronized(host.server.reports) { host.server.reports.first { it.eventCode == "channel_pay_page_launch_result" } }
        assertEquals("2", report.params["return_code"])
    }
}
