/*
 * Exercises the pay client's purchase and user interactors against PayServerStandIn, which setUp
 * starts and tearDown closes. initClient puts an app id into the package meta-data and attaches
 * RuStorePayContentProvider, after which RuStorePayClient.instance can be read; before that,
 * reading it throws. Calls return Task objects, and the local await turns each into a Result by
 * idling the main looper until a listener fires. tearDown also clears PaymentComponent.instance
 * and the three host-provider properties, so the next test builds its component again.
 */
package ru.rustore.sdk.pay

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Looper
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import ru.rustore.payserver.PayServerStandIn
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.internal.AnonymousSessionHostProvider
import ru.rustore.sdk.pay.internal.PaymentComponent
import ru.rustore.sdk.pay.internal.ProductCatalogGatewayHostProvider
import ru.rustore.sdk.pay.internal.PublicKeyHostProvider
import ru.rustore.sdk.pay.model.AcknowledgementState
import ru.rustore.sdk.pay.model.AppUserId
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import ru.rustore.sdk.user.profile.UserProfileProvider
import ru.vk.store.app.UserProfileServiceStandIn

/**
 * The SDK's client API as the RuStore channel uses it, against the payment server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RuStorePayClientTest {

    /**
     * lateinit because setUp starts a new server before each test.
     */
    private lateinit var server: PayServerStandIn

    @Before
    fun setUp() {
        server = PayServerStandIn.start()
    }

    @After
    fun tearDown() {
        server.close()
        // The next test's initClient builds a new component, and clientBeforeInitIsRefused relies
        // on the instance being null.
        PaymentComponent.instance = null
        listOf(AnonymousSessionHostProvider.PROPERTY, PublicKeyHostProvider.PROPERTY, ProductCatalogGatewayHostProvider.PROPERTY)
            .forEach { System.clearProperty(it) }
    }

    /** Init as the channel does it: the provider attached by hand to a context carrying the app id. */
    private fun initClient(): RuStorePayClient {
        val app = RuntimeEnvironment.getApplication()
        val packageManager = app.packageManager
        // as the channel's AppIdPackageManager does: the id goes into the manifest's meta-data bundle
        shadowOf(packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData!!
            .putString("console_app_id_value", "2063541234")
        RuStorePayContentProvider().attachInfo(object : ContextWrapper(app) {}, ProviderInfo())
        return RuStorePayClient.instance
    }

    private fun <T> await(task: Task<T>): Result<T> {
        val result = AtomicReference<Result<T>>()
        // Whichever listener fires first stores its outcome; the failure listener keeps the
        // exception as a failed Result, not a thrown one.
        task.addOnSuccessListener { result.set(Result.success(it)) }
            .addOnFailureListener { result.set(Result.failure(it)) }
        val deadline = System.currentTimeMillis() + 30_000
        // Each pass runs the work posted to the main looper so that callbacks posted there can
        // fire, then sleeps 10 ms; after 30 seconds without a result the test fails.
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get() ?: throw AssertionError("task did not finish")
    }

    /**
     * The order id goes both into OrderId and into the payload string, and the product is always
     * gem_1.
     */
    private fun channelParams(orderId: String) = ProductPurchaseParams(
        ProductId("gem_1"),
        null,
        OrderId(orderId),
        DeveloperPayload("isTestEnvironment:false,cp_order_id:$orderId"),
        AppUserId("qimei"),
        null,
    )

    @Test
    fun getPurchasesReturnsTheServersConsumablesWithTheFieldsTheChannelReads() {
        val purchases = await(initClient().purchaseInteractor.getPurchases(ProductType.CONSUMABLE_PRODUCT)).getOrThrow()

        // The server returns two consumables, p-100 and p-101, in that order, and exactly one of
        // them is PAID.
        assertEquals(listOf("p-100", "p-101"), purchases.map { it.purchaseId.value })
        val paid = purchases.single { it.status.toString() == "PAID" }
        assertEquals("order-100", paid.orderId?.value)
        assertEquals("inv-100", paid.invoiceId.value)
        // The product id and sandbox flag are read from toString output, so a change in its format
        // breaks these asserts.
        assertTrue(paid.toString().contains("productId=ProductId(value='gem_1')"))
        assertTrue(paid.toString().contains("sandbox='true'"))
    }

    @Test
    fun purchasePaidByTheTestSucceeds() {
        // The order is marked paid before the purchase starts, so the purchase completes
        // successfully.
        server.markPaid("order-paid")

        val result = await(
            initClient().purchaseInteractor.purchase(channelParams("order-paid"), PreferredPurchaseType.ONE_STEP)
        ).getOrThrow()

        assertEquals("order-paid", result.orderId?.value)
        assertEquals("gem_1", result.productId.value)
        // The invoice id must equal the one in the server's record for the returned purchase id.
        assertEquals(server.purchase(result.purchaseId.value)!!.getString("invoiceId"), result.invoiceId.value)
    }

    @Test
    fun answerSignedWithAnUnpublishedKeyIsRefused() {
        val client = initClient()
        // This first call succeeds with the normal key, so the later failure comes only from
        // signWithUnpublishedKey.
        await(client.purchaseInteractor.getPurchases(ProductType.CONSUMABLE_PRODUCT)).getOrThrow()
        server.signWithUnpublishedKey()

        val error = await(client.purchaseInteractor.getPurchases(ProductType.CONSUMABLE_PRODUCT)).exceptionOrNull()

        // The error's text is the assertion message, so a failure shows the exception that
        // actually came back.
        assertTrue(error.toString(), error is RuStorePaymentException.RuStorePaySignatureException)
    }

    @Test
    fun userSignedInToTheStoreIsAuthorized() {
        val app = RuntimeEnvironment.getApplication()
        // A bind intent for the profile action in the store package is answered by a service that
        // reports a signed-in user.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(UserProfileProvider.ACTION).setPackage(UserProfileProvider.STORE_PACKAGE),
            ComponentName(UserProfileProvider.STORE_PACKAGE, "UserProfileService"),
            UserProfileServiceStandIn(signedIn = true),
        )

        val status = await(initClient().userInteractor.getUserAuthorizationStatus()).getOrThrow()

        assertEquals(UserAuthorizationStatus.AUTHORIZED, status)
    }

    @Test
    fun userWithoutTheStoreIsUnauthorized() {
        // Nothing is registered for the profile action here, so the status falls back to
        // UNAUTHORIZED.
        val status = await(initClient().userInteractor.getUserAuthorizationStatus()).getOrThrow()

        assertEquals(UserAuthorizationStatus.UNAUTHORIZED, status)
    }

    @Test
    fun unreachableServerMeansUnauthorizedUnavailableAndAFailedPurchase() {
        val client = initClient()
        // The server is closed after init, so every call below meets a dead connection.
        server.close()

        assertEquals(UserAuthorizationStatus.UNAUTHORIZED, await(client.userInteractor.getUserAuthorizationStatus()).getOrThrow())
        val availability = await(client.purchaseInteractor.getPurchaseAvailability()).getOrThrow()
        assertTrue(availability is PurchaseAvailabilityResult.Unavailable)
        val error = await(client.purchaseInteractor.purchase(channelParams("order-offline"))).exceptionOrNull()
            as RuStorePaymentException.ProductPurchaseException
        // The purchase failure wraps a network exception as its cause, and that exception carries
        // the NO_CONNECTION code.
        assertEquals("NO_CONNECTION", (error.cause as RuStorePaymentException.RuStorePaymentNetworkException).code)
    }

    @Test
    fun purchaseIsAvailableWithASession() {
        val availability = await(initClient().purchaseInteractor.getPurchaseAvailability()).getOrThrow()

        // Availability is compared by equality against the Available value.
        assertEquals(PurchaseAvailabilityResult.Available, availability)
    }

    @Test
    fun acknowledgementStateFollowsTheServersPurchase() {
        val client = initClient()

        // p-101, which the host test lists as CONFIRMED, reads as ACKNOWLEDGED; p-100, listed as
        // PAID, reads as PENDING.
        assertEquals(AcknowledgementState.ACKNOWLEDGED, await(client.purchaseInteractor.getPurchaseAcknowledgementState(PurchaseId("p-101"))).getOrThrow())
        assertEquals(AcknowledgementState.PENDING, await(client.purchaseInteractor.getPurchaseAcknowledgementState(PurchaseId("p-100"))).getOrThrow())
    }

    @Test(expected = RuStorePaymentException.RuStorePayClientNotCreated::class)
    fun clientBeforeInitIsRefused() {
        // Read without initClient; the expected exception is declared on @Test.
        RuStorePayClient.instance
    }

    @Test
    fun hostCommandsPrintTheClientCallsResults() {
        // The out lambda drops printed output, and the test reads host.results instead.
        val host = com.renrinex.android.asdk.example.Host(out = {})
        // Commands separated by semicolons run in order; cancelling p-none, which the server does
        // not know, fails with NOT_FOUND.
        host.runAll("init rustore1;wait 2000;rustore-purchases CONSUMABLE_PRODUCT;rustore-availability;rustore-ack p-100;rustore-cancel p-none;rustore-user")
        host.close()

        assertEquals(listOf(
            "rustore-purchases: ok p-100 gem_1 PAID, p-101 gem_5 CONFIRMED",
            "rustore-availability: ok Available",
            "rustore-ack: ok PENDING",
            "rustore-cancel: failed ${RuStorePaymentException.RuStorePaymentNetworkException("NOT_FOUND")} (code NOT_FOUND)",
            "rustore-user: ok UNAUTHORIZED",
        ), host.results.filter { it.startsWith("rustore-") })
    }
}
