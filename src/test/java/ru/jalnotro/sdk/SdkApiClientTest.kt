/*
 * Checks the client API the dispatcher hands out: product and subscription lookup, the purchase
 * flow through the pay screen, and purchase acknowledgement with its local queue. Every test inits
 * the SDK and requests a client through JalnotroStandIns. The purchase tests register a
 * new-purchase listener before buying so that the listener receives that purchase's result. The
 * acknowledgement tests cast the dispatcher to SdkApiClientDispatcherImpl to reach
 * acknowledgedPurchaseDao, and they check both the requests the server recorded and the rows left
 * in the queue. Results that arrive later are polled with await.
 */
package ru.jalnotro.sdk

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity
import ru.jalnotro.sdk.JalnotroStandIns.Companion.await
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.api.SdkApiClientDispatcherImpl
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.extension.getMarketProducts
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkApiClientTest {

    private val standIns = JalnotroStandIns()

    @After
    fun tearDown() = standIns.close()

    @Test
    fun productsAndSubscriptionsLookupFindsByIdAndUnknownIdFindsNothing() {
        standIns.initSdk()
        val client = standIns.requestClient().getOrThrow()

        // getMarketProducts is a suspend extension, hence runBlocking; an id the server does not
        // know gives an empty list, not an error.
        val found = runBlocking { client.getMarketProducts(MarketProductsFilter(listOf("gems_100"))) }
        val unknown = runBlocking { client.getMarketProducts(MarketProductsFilter(listOf("no_such_product"))) }

        // The lookup is by product id, but the result carries the server's guid, so the guids are
        // compared.
        assertEquals(listOf("5b1f3c2e-gems-100"), found.map { it.guid })
        assertEquals(99, found.single().cost.valueExact.toInt())
        assertTrue(unknown.isEmpty())
        // getSubscriptionsSync blocks without runBlocking; the single subscription must have
        // default status and a 7-day trial.
        val subscription = client.getSubscriptionsSync(MarketProductsFilter(listOf("vip_month"))).single()
        assertEquals(SubscriptionStatus.DEFAULT, subscription.status)
        assertEquals(7, subscription.trialPeriodInfo?.days)
    }

    @Test
    fun unpaidPurchaseEndsInCancelledError() {
        standIns.initSdk()
        val results = registerNewPurchasesListener()
        val client = standIns.requestClient().getOrThrow()
        val product = runBlocking { client.getMarketProducts(MarketProductsFilter(listOf("gems_100"))) }.single()

        // The failure comes through the callback as a Throwable. Unlike the paid test, this test
        // does not call payNextOrder, and it expects the purchase to end cancelled.
        var error: Throwable? = null
        client.startBuyingProductActivityForResult(product, PurchaseUserParams("asdk-order-2", null)) { error = it }
        val payActivity = standIns.startRequested(PayActivity::class.java)
        standIns.relayStoreScreen(payActivity, SdkPayGeneralActivity::class.java)

        // The cast fails the test if the error is of any other type.
        val cancelled = await { error } as PurchaseNotExecutedException
        assertEquals(PaymentStatusType.CANCELLED, cancelled.status)
        // Exactly one Error result must reach the listener, and no Success result may carry this
        // product's guid.
        assertTrue(results.single { it is NewPurchaseResult.Error } is NewPurchaseResult.Error)
        assertTrue(results.filterIsInstance<NewPurchaseResult.Success>().none { it.productGuid == product.guid })
    }

    @Test
    fun paidPurchaseReachesNewPurchaseListener() {
        standIns.initSdk()
        val results = registerNewPurchasesListener()
        val client = standIns.requestClient().getOrThrow()
        val product = runBlocking { client.getMarketProducts(MarketProductsFilter(listOf("gems_100"))) }.single()

        // payNextOrder is called before the purchase starts so that the order relayed through
        // SdkPayGeneralActivity is paid.
        SdkPayGeneralActivity.payNextOrder()
        client.startBuyingProductActivityForResult(product, PurchaseUserParams("asdk-order-3", null))
        val payActivity = standIns.startRequested(PayActivity::class.java)
        standIns.relayStoreScreen(payActivity, SdkPayGeneralActivity::class.java)

        // The wait filters by product guid rather than taking the first Success result the
        // listener receives.
        val bought = await {
            results.filterIsInstance<NewPurchaseResult.Success>().firstOrNull { it.productGuid == product.guid }
        }
        assertEquals("gems_100", bought.productId)
        assertEquals("asdk-order-3", bought.purchaseUserParams?.obfuscatedAccountId)
        // The listener hears of the purchase before anything is acknowledged, so the server must
        // not have confirmed the order yet.
        assertFalse(standIns.server.isConfirmed(bought.orderId))
    }

    @Test
    fun acknowledgeReachesServerAndMovesPurchaseToHistory() {
        standIns.initSdk()
        val client = standIns.requestClient().getOrThrow()
        // The signed-in user starts with exactly one active purchase, order-1.
        val active = runBlocking { client.getActivePurchasesSync() }.single()
        assertEquals("order-1", active.order.id)

        // NewPurchaseResult.from converts the active purchase into the form acknowledgePurchase
        // takes.
        SdkApiClientDispatcher.get().acknowledgePurchase(NewPurchaseResult.from(active))

        // takeIf turns false into null, so await keeps waiting until the server reports the order
        // confirmed.
        await { standIns.server.isConfirmed("order-1").takeIf { it } }
        // Requests are recorded as method plus path, and the path carries both the order id and
        // the product guid.
        assertTrue("PATCH /api/sdk/v1/orders/order-1/in_apps/9d7a61f0-gems-500" in standIns.server.requests)
        val dao = (SdkApiClientDispatcher.get() as SdkApiClientDispatcherImpl).acknowledgedPurchaseDao
        // The queued row disappears only after the server call, so this waits for the DAO to be
        // empty before purchases are read.
        await { runBlocking { dao.getAll() }.takeIf { it.isEmpty() } }
        assertTrue(client.getActivePurchasesSync().isEmpty())
        assertEquals(listOf("order-1"), client.getPurchasesHistorySync().map { it.order.id })
    }

    @Test
    fun failedAcknowledgeStaysQueuedForRetry() {
        standIns.initSdk()
        val client = standIns.requestClient().getOrThrow()
        val active = client.getActivePurchasesSync().single()
        // copy keeps every field except the order id, so the server gets an order it does not
        // know.
        val unknownOrder = NewPurchaseResult.from(active).copy(orderId = "order-unknown")

        SdkApiClientDispatcher.get().acknowledgePurchase(unknownOrder)

        val dao = (SdkApiClientDispatcher.get() as SdkApiClientDispatcherImpl).acknowledgedPurchaseDao
        // The recorded PATCH shows the attempt was made; the sleep gives the failed call time to
        // finish before the queue is read.
        await { standIns.server.requests.firstOrNull { it.startsWith("PATCH /api/sdk/v1/orders/order-unknown/") } }
        Thread.sleep(200)
        // The row's token is the order id, so the unacknowledged order is still queued.
        assertEquals(listOf("order-unknown"), runBlocking { dao.getAll() }.map { it.token })
    }

    @Test
    fun purchaseWithAcknowledgmentPendingIsNotNotifiedAgain() {
        standIns.initSdk()
        val client = standIns.requestClient().getOrThrow()
        // The purchase check that signing in starts ends with the subscriptions request.
        await { standIns.server.requests.firstOrNull { it.startsWith("GET /api/sdk/v2/") && it.endsWith("/subscriptions") } }
        val active = client.getActivePurchasesSync()
        val dispatcher = SdkApiClientDispatcher.get() as SdkApiClientDispatcherImpl
        val pending = NewPurchaseResult.from(active.single())
        runBlocking {
            // The arguments are, in order, the order id as token, the product guid, the type and
            // the count; with this row queued, the purchase counts as awaiting acknowledgement.
            dispatcher.acknowledgedPurchaseDao.insert(
                AcknowledgedPurchaseResult(pending.orderId, pending.productGuid, pending.productType, pending.count)
            )
        }
        val results = registerNewPurchasesListener()

        // Called directly with the active purchases and an empty array; the purchase already
        // queued must be skipped, so nothing is reported.
        runBlocking { dispatcher.notifyNotAcknowledgedPurchases(active, emptyArray()) }

        assertTrue(results.isEmpty())
    }

    /**
     * A CopyOnWriteArrayList lets the listener add results while the test thread reads the list.
     */
    private fun registerNewPurchasesListener(): MutableList<NewPurchaseResult> {
        val results = CopyOnWriteArrayList<NewPurchaseResult>()
        SdkApiClientDispatcher.get().registerNewPurchasesListener { results.add(it) }
        return results
    }
}
