/*
 * Drives the Jalnotro channel through ASDKManager, running from the example Host. Before each test
 * the SDK's once-per-process flags are cleared, and then a new Host is built and closed again
 * after the test. Most tests first run init for app jalnotro1. buy and confirm turn listener
 * callbacks into one value held in an AtomicReference, then pump the host until it is set. The
 * assertions read the server's orders and calls and the requests recorded on host.jalnotro.
 * Together the tests cover recovery on init, unpaid, paid and unknown products, confirming after
 * acknowledgement, and the pay-page report.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmException
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.example.Host
import com.tencent.qqlive.module.videoreport.VideoReport
import com.tencent.qqlive.module.videoreport.common.ReportEvent
import com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.model.PaymentStatusType
import standin.AsdkServer

/**
 * Job D5: the Jalnotro channel as the game reaches it through ASDKManager, from the example host,
 * against the store app's and server's stand-ins (app "jalnotro1" of the server's data file).
 */
@RunWith(RobolectricTestRunner::class)
class JalnotroChannelTest {

    /**
     * Set in setUp and closed in tearDown, so no host outlives its test.
     */
    private lateinit var host: Host

    @Before
    fun setUp() {
        // Must run before the Host is built, so that the host's init meets a dispatcher that is
        // not yet initialized.
        resetSdk()
        host = Host(out = {})
    }

    @After
    fun tearDown() = host.close()

    private fun init() {
        host.run("init jalnotro1")
        // Asserted so that later steps never run against a failed init.
        assertTrue(host.awaitLog("begin init success"))
    }

    /** purchaseProduct as the game calls it: the order id on success, else the error. */
    private fun buy(productId: String, orderId: String): Any {
        // Callbacks may arrive on another thread. null means still pending, and it is also what is
        // returned after a 30 s timeout, which then makes the callers' casts fail.
        val result = AtomicReference<Any>()
        ASDKManager.purchaseProduct(host.currentActivity()!!, orderId, productId, object : PublicPurchaseListener {
            override fun onSucceed(orderId: String) = result.set(orderId)
            override fun onFailed(error: Throwable) = result.set(error)
        })
        host.pumpUntil(30000) { result.get() != null }
        return result.get()
    }

    @Test
    fun initRecoversTheStoresUnacknowledgedPaidPurchase() {
        // the order of the store's unacknowledged purchase (account id asdk-order-1), made in an earlier session
        host.server.orders["asdk-order-1"] = JSONObject().put("order_id", "asdk-order-1").put("app_id", "jalnotro1")
            .put("prod_id", "gems_500").put("user_id", "").put("status", AsdkServer.ORDER_PAID)

        init()

        assertTrue(host.awaitLog("Retry start--verify---: asdk-order-1"))
        host.pump(500)
        // The call list is the failure message, so a missing verify shows what was called instead.
        assertTrue(host.server.calls.toString(), host.server.calls.contains("verify jalnotro1"))
        assertTrue(host.server.orders.getValue("asdk-order-1").optBoolean("verified"))
        // The PATCH on the order's in_apps path is the store acknowledgement request for that
        // purchase.
        assertTrue("PATCH /api/sdk/v1/orders/order-1/in_apps/9d7a61f0-gems-500" in host.jalnotro.requests)
        assertTrue(host.jalnotro.isConfirmed("order-1"))
    }

    @Test
    fun unpaidPurchaseEndsInTheStoresError() {
        init()

        // The cast fails the test if buy returned an order id or an error of another type.
        val error = buy("gems_100", "jal-unpaid") as PaymentChannelInternalError

        // The store's own exception is kept as the cause, together with its CANCELLED status.
        assertEquals(PaymentStatusType.CANCELLED, (error.cause as PurchaseNotExecutedException).status)
        assertTrue(host.server.calls.contains("create_order jalnotro1"))
        // The product list request must have gone out before the store refused the purchase.
        assertTrue(host.jalnotro.requests.any { it.startsWith("GET /api/sdk/v2/applications/") && it.endsWith("/in_apps") })
    }

    @Test
    fun paidPurchaseSucceedsAndIsAcknowledgedOnTheServer() {
        init()
        // storepaid makes the store pay the next purchase.
        host.run("storepaid")

        assertEquals("jal-paid", buy("gems_100", "jal-paid"))
        assertTrue(host.server.orders.getValue("jal-paid").optBoolean("verified"))
        // the SDK sends the acknowledgement in the background
        val acknowledged = { host.jalnotro.requests.any { it.startsWith("PATCH /api/sdk/v1/orders/") && it.endsWith("/in_apps/5b1f3c2e-gems-100") } }
        host.pumpUntil(10000, acknowledged)
        assertTrue(host.jalnotro.requests.toString(), acknowledged())
    }

    @Test
    fun productTheStoreDoesNotSellIsNotFound() {
        init()

        // gems_1000 is not among the store's products, so the channel fails with its internal
        // error.
        val error = buy("gems_1000", "jal-unknown") as PaymentChannelInternalError

        assertTrue(error.cause.toString(), error.cause is ProductNotFoundException)
        // The server order already exists by the time the product lookup fails.
        assertTrue(host.server.calls.contains("create_order jalnotro1"))
    }

    /** confirm as ASDKManager calls it: the order id on success, else the error. */
    private fun confirm(channelOrderId: String, token: String): Any {
        val result = AtomicReference<Any>()
        // Only the channel order id and the token vary. 301L is the channel's key in channelMap,
        // and getValue throws if init did not register that key.
        val purchase = Purchase("asdk-order-1", "gems_500", "", "", token, 301L, channelOrderId, channelExtraData = null, createTime = 0L)
        ASDKManager.channelHolder.channelMap.getValue(301L).confirmPurchase(purchase, object : PurchaseConfirmListener {
            override fun onSucceed(orderId: String) = result.set(orderId)
            override fun onFailed(throwable: Throwable) = result.set(throwable)
        })
        host.pumpUntil(15000) { result.get() != null }
        return result.get()
    }

    @Test
    fun purchaseNoLongerActiveIsConfirmedByTheStoresOrderCheck() {
        init()
        // The first confirm happens while the store purchase is still active.
        assertEquals("asdk-order-1", confirm("order-1", "order-token-1"))
        // the SDK sends the acknowledgement in the background
        host.pumpUntil(10000) { host.jalnotro.isConfirmed("order-1") }
        assertTrue(host.jalnotro.isConfirmed("order-1"))

        // acknowledged: the store's order check (at the SDK's base URL) answers
        assertEquals("asdk-order-1", confirm("order-1", "order-token-1"))
        assertTrue(host.jalnotro.requests.contains("GET /api/public/v1/orders/order-1"))
        // An order unknown to the store comes back as PurchaseConfirmException, wrapped in the
        // internal error.
        val error = confirm("order-none", "order-token-1") as PaymentChannelInternalError
        assertTrue(error.cause.toString(), error.cause is PurchaseConfirmException)
    }

    @Test
    fun payPageLaunchIsReported() {
        init()
        // the game's DataTong reporting, as the SDK's events reach it
        val events = CopyOnWriteArrayList<ReportEvent>()
        // The reporter is registered after init, and events collects what it receives in a
        // thread-safe list.
        VideoReport.startWithComponent(host.app, DTReportComponent.builder(null).addReporter { events.add(it) }.build())

        buy("gems_100", "jal-report")

        // single fails on zero or on duplicate launch reports.
        val report = events.single { it.key == "channel_pay_page_launch_result" }
        // return_code "0" marks this launch; 301 is the channel's id.
        assertEquals("0", report.params["return_code"])
        assertEquals("301", report.params["pay_channel_id"])
    }

    /** SdkApiClientDispatcher.init runs once per process: each test starts as a new process. */
    private fun resetSdk() {
        // Each flag may be a field of the outer class or of the Companion class. Kotlin stores
        // companion object properties as static fields of the outer class, so static fields are
        // written with a null receiver and the others on the Companion object.
        for (owner in listOf(SdkApiClientDispatcher.Companion::class.java, SdkApiClientDispatcher::class.java)) {
            for (field in owner.declaredFields) {
                // Only these two flags are reset to false; the dispatcher's other fields keep
                // their values.
                if (field.name == "isInitialized" || field.name == "isMainProcess") {
                    field.isAccessible = true
                    field.setBoolean(if (java.lang.reflect.Modifier.isStatic(field.modifiers)) null else SdkApiClientDispatcher.Companion, false)
                }
            }
        }
    }
}
