package ru.rustore.sdk.pay.internal

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import ru.rustore.payserver.PayServerStandIn
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.RuStorePayContentProvider
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The security check page the pay sheet opens for a purchase the payment server stand-in wants
 * checked (product "gem_checked" of its data file); the page's calls come through its bridge "Android".
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SecurityCheckTest {

    private lateinit var server: PayServerStandIn
    private lateinit var client: RuStorePayClient
    private val result = AtomicReference<Result<ProductPurchaseResult>>()

    @Before
    fun setUp() {
        server = PayServerStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData!!
            .putString("console_app_id_value", "2063541234")
        RuStorePayContentProvider().attachInfo(object : ContextWrapper(app) {}, ProviderInfo())
        client = RuStorePayClient.instance
    }

    @After
    fun tearDown() {
        server.close()
        PaymentComponent.instance = null
        listOf(AnonymousSessionHostProvider.PROPERTY, PublicKeyHostProvider.PROPERTY, ProductCatalogGatewayHostProvider.PROPERTY)
            .forEach { System.clearProperty(it) }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Buys the checked product and waits for the sheet to open the security check page. */
    private fun openCheck(orderId: String): Pair<ActivityController<PayActivity>, WebView> {
        client.purchaseInteractor.purchase(
            ProductPurchaseParams(ProductId("gem_checked"), null, OrderId(orderId), null, null, null),
            PreferredPurchaseType.ONE_STEP,
        ).addOnSuccessListener { result.set(Result.success(it)) }.addOnFailureListener { result.set(Result.failure(it)) }
        var intent: Intent? = null
        waitFor("pay sheet started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        val controller = Robolectric.buildActivity(PayActivity::class.java, intent).setup()
        var page: WebView? = null
        waitFor("security check page") {
            page = controller.get().findViewById(R.id.security_check_web_view)
            page != null && shadowOf(page).lastLoadedUrl != null
        }
        return controller to page!!
    }

    private fun bridge(page: WebView) = shadowOf(page).getJavascriptInterface("Android") as PaymentJsBridge

    private fun purchaseId() = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId.value

    @Test
    fun passedCheckShowsTheSheet() {
        val (controller, page) = openCheck("order-checked")
        assertEquals("${server.payUrl}captcha/${purchaseId()}?theme=light", shadowOf(page).lastLoadedUrl)

        // the page tells the server, then the SDK
        server.passSecurityCheck(purchaseId())
        bridge(page).handleSuccessPassing()

        waitFor("payment methods") {
            (controller.get().findViewById<RecyclerView>(R.id.payment_methods)?.adapter?.itemCount ?: 0) > 0
        }
        assertTrue(result.get() == null)
    }

    @Test
    fun closedCheckCancelsThePurchase() {
        val (controller, page) = openCheck("order-check-closed")

        bridge(page).close()
        waitFor("purchase result") { result.get() != null }

        assertTrue(result.get().exceptionOrNull() is RuStorePaymentException.ProductPurchaseCancelled)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun failedCheckEndsThePurchaseWithItsError() {
        val (controller, page) = openCheck("order-check-failed")

        bridge(page).handleError("check failed: 500")
        waitFor("purchase result") { result.get() != null }

        val error = result.get().exceptionOrNull() as RuStorePaymentException.ProductPurchaseException
        assertEquals("order-check-failed", error.orderId?.value)
        assertTrue(error.cause!!.message!!, error.cause!!.message!!.contains("check failed: 500"))
        assertTrue(controller.get().isFinishing)
    }
}
