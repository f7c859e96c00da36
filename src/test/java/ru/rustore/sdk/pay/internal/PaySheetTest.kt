/*
 * Runs the pay sheet end to end under Robolectric, with PayServerStandIn answering the SDK's
 * requests. Each test starts a purchase through the client's purchaseInteractor, takes the
 * PayActivity intent that purchase starts, builds that activity, and then reads or taps its views.
 * The purchase's outcome reaches the shared `result` reference through the task's listeners. Tests
 * poll for it, and for each screen, with waitFor, which idles the main looper between checks so
 * posted UI work runs. setUp runs before every purchase and tearDown resets the server, the
 * payment component and the host properties, so no test sees another's state.
 */
package ru.rustore.sdk.pay.internal

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import ru.rustore.sdk.pay.model.AppUserId
import ru.rustore.sdk.pay.model.DeveloperPayload
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The pay sheet as `purchase` opens it for the RuStore channel, against the payment server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PaySheetTest {

    /**
     * Reassigned by the no-payment-method test; tearDown closes whichever server is current.
     */
    private lateinit var server: PayServerStandIn
    private lateinit var client: RuStorePayClient
    /**
     * Null until the purchase task ends. After that it holds the success value or the failure,
     * written by a listener and polled from the test thread.
     */
    private val result = AtomicReference<Result<ProductPurchaseResult>>()

    @Before
    fun setUp() {
        server = PayServerStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        // Edits the package manager's own record of the app, so code that reads the application's
        // metadata afterwards finds the value. The `!!` fail setup if the package has no metadata
        // bundle.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData!!
            .putString("console_app_id_value", "2063541234")
        // Attaching the provider runs its onCreate, and that has to happen before
        // RuStorePayClient.instance is read on the next line.
        RuStorePayContentProvider().attachInfo(object : ContextWrapper(app) {}, ProviderInfo())
        client = RuStorePayClient.instance
    }

    @After
    fun tearDown() {
        server.close()
        // Drops the component singleton so the next test builds a new one against its own server.
        PaymentComponent.instance = null
        // The no-payment-method test sets two of these properties to its own server's URL;
        // clearing all three keeps later tests from using a closed server.
        listOf(AnonymousSessionHostProvider.PROPERTY, PublicKeyHostProvider.PROPERTY, ProductCatalogGatewayHostProvider.PROPERTY)
            .forEach { System.clearProperty(it) }
    }

    /**
     * Each pass checks the condition, runs pending main-looper work, then sleeps 10 ms so
     * background work can progress. After 30 seconds it throws, so waitFor("cancellation") that
     * never holds fails with "no cancellation".
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Buys as the channel does and waits for the sheet to show the payment methods. */
    private fun openSheet(orderId: String): ActivityController<PayActivity> =
        startSheet(orderId).also { controller -> waitFor("payment methods") { methods(controller.get()).isNotEmpty() } }

    private fun startSheet(orderId: String): ActivityController<PayActivity> {
        // The listeners only record the outcome; the test later reads it from `result` after close
        // or back.
        client.purchaseInteractor.purchase(
            ProductPurchaseParams(ProductId("gem_1"), null, OrderId(orderId), DeveloperPayload("cp_order_id:$orderId"), AppUserId("qimei"), null),
            PreferredPurchaseType.ONE_STEP,
        ).addOnSuccessListener { result.set(Result.success(it)) }.addOnFailureListener { result.set(Result.failure(it)) }
        // A var because the lambda below assigns it; nextStartedActivity removes the intent it
        // returns from the started-activity queue.
        var intent: Intent? = null
        waitFor("pay sheet started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // for the checks that follow.
        return Robolectric.buildActivity(PayActivity::class.java, intent).setup()
    }

    private fun methods(activity: PayActivity): List<TextView> {
        // Returns an empty list while the list is not yet in the layout, so openSheet keeps
        // waiting instead of failing.
        val list = activity.findViewById<RecyclerView>(R.id.payment_methods) ?: return emptyList()
        // A RecyclerView only creates row views once laid out, so it is measured 1080 px wide and
        // at most 1920 px high and laid out here. Rows that don't fit that height are not children
        // and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // a row's title: the row itself or the first text in it
        fun title(row: View): TextView? = row as? TextView
            ?: (row as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { title(group.getChildAt(it)) } }
        // The title search is depth-first and takes the first TextView found; `!!` fails if a row
        // has none.
        return (0 until list.childCount).map { title(list.getChildAt(it))!! }
    }

    private fun tap(activity: PayActivity, method: String) {
        // a finger on the title taps the row that holds it
        var view: View = methods(activity).single { it.text == method }
        // Climbs from the title to the nearest clickable ancestor. If none is clickable, it clicks
        // the topmost View ancestor.
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** The page the sheet opened; the user comes back from it to the sheet. */
    private fun paymentPage(controller: ActivityController<PayActivity>): String {
        // Read from the activity's shadow rather than the application's, because the sheet itself
        // starts the page.
        var page: Intent? = null
        waitFor("payment page") {
            page = shadowOf(controller.get()).nextStartedActivity
            page != null
        }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        // The page's URI is returned so tests can check the method-specific prefix.
        return page!!.dataString!!
    }

    private fun resultScreen(controller: ActivityController<PayActivity>): String {
        // Pausing and resuming mimics the user coming back from the page; the result title is then
        // awaited.
        controller.pause().resume()
        var title: TextView? = null
        waitFor("result screen") {
            title = controller.get().findViewById(R.id.purchase_result_title)
            title != null
        }
        return title!!.text.toString()
    }

    private fun close(controller: ActivityController<PayActivity>) {
        // Tapping the result button hands the outcome to the purchase call. The test waits for it
        // and checks that the sheet finishes.
        controller.get().findViewById<View>(R.id.purchase_result_button).performClick()
        waitFor("purchase result") { result.get() != null }
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun sheetShowsTheProductItsPriceAndTheServersPaymentMethods() {
        // openSheet returns only after the payment methods are listed.
        val activity = openSheet("order-sheet").get()

        assertEquals("1 gem", activity.findViewById<TextView>(R.id.product_title).text.toString())
        assertEquals("99 RUB", activity.findViewById<TextView>(R.id.product_subtitle).text.toString())
        // Compared in order, so the sheet must keep the server's order of methods.
        assertEquals(listOf("New card", "Card", "SBP", "Mobile phone", "Wallet", "Other ways to pay", "Bank One, account 4321", "ERIP", "SberPay"), methods(activity).map { it.text.toString() })
    }

    @Test
    fun newCardOpensTheRedirectPageAndThePaidPurchaseReachesTheCaller() {
        val controller = openSheet("order-card")
        // Tapping goes through the row that holds the title, not the TextView itself.
        tap(controller.get(), "New card")

        assertTrue(paymentPage(controller).startsWith("https://pay.example/new_card/"))
        // Marked paid before the user comes back, so the resumed sheet finds the order paid.
        server.markPaid("order-card")
        assertEquals("Payment successful", resultScreen(controller))
        close(controller)

        val purchase = result.get().getOrThrow()
        assertEquals("order-card", purchase.orderId?.value)
        // The invoice id handed to the caller must match the one the server stored for that
        // purchase.
        assertEquals(server.purchase(purchase.purchaseId.value)!!.getString("invoiceId"), purchase.invoiceId.value)
    }

    @Test
    fun unpaidPhonePaymentEndsInProductPurchaseException() {
        val controller = openSheet("order-phone")
        tap(controller.get(), "Mobile phone")

        assertTrue(paymentPage(controller).startsWith("https://pay.example/mobile_phone/"))
        // No markPaid here, so the resumed sheet shows the failure screen.
        assertEquals("Payment not completed", resultScreen(controller))
        close(controller)

        val error = result.get().exceptionOrNull() as RuStorePaymentException.ProductPurchaseException
        assertEquals("order-phone", error.orderId?.value)
        // The failure message carries the status the purchase was left in.
        assertTrue(error.message!!.contains(ProductPurchaseStatus.INVOICE_CREATED.name))
    }

    @Test
    fun sbpListsTheBankAppsAndPaysInTheInstalledOne() {
        // Only Bank One's package is installed, so Bank Two's row is expected disabled and marked
        // as not installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.example.bankone" })
        val controller = openSheet("order-sbp")
        tap(controller.get(), "SBP")

        var banks: ViewGroup? = null
        waitFor("bank list") {
            banks = controller.get().findViewById(R.id.bank_apps)
            (banks?.childCount ?: 0) > 0
        }
        val rows = (0 until banks!!.childCount).map { banks!!.getChildAt(it) }
        assertEquals(listOf("Bank One", "Bank Two"), rows.map { it.findViewById<TextView>(R.id.bank_app_name).text.toString() })
        assertTrue(rows[0].isEnabled)
        assertFalse(rows[1].isEnabled)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.bank_app_not_installed).visibility)
        rows[0].performClick()

        // Paying in the installed bank app opens its own URI scheme instead of a web page.
        assertTrue(paymentPage(controller).startsWith("bankone://"))
        server.markPaid("order-sbp")
        assertEquals("Payment successful", resultScreen(controller))
        close(controller)
        assertEquals("order-sbp", result.get().getOrThrow().orderId?.value)
    }

    @Test
    fun backClosesTheSheetWithTheCancelResultAndThePurchaseCanBeCancelled() {
        val controller = openSheet("order-back")
        // Back, with no method chosen, ends the purchase with ProductPurchaseCancelled, which
        // carries the purchase id used next.
        controller.get().onBackPressedDispatcher.onBackPressed()
        waitFor("purchase result") { result.get() != null }

        val cancelled = result.get().exceptionOrNull() as RuStorePaymentException.ProductPurchaseCancelled
        assertTrue(controller.get().isFinishing)
        val cancellation = AtomicReference<Result<Unit>>()
        client.purchaseInteractor.cancelPurchase(cancelled.purchaseId!!)
            .addOnSuccessListener { cancellation.set(Result.success(it)) }
            .addOnFailureListener { cancellation.set(Result.failure(it)) }
        waitFor("cancellation") { cancellation.get() != null }
        cancellation.get().getOrThrow()
        // The cancellation must reach the server's record of the purchase.
        assertEquals("CANCELLED", server.purchase(cancelled.purchaseId!!.value)!!.getString("status"))
    }

    @Test
    fun serverOfferingNoPaymentMethodEndsTheSheetWithTheError() {
        // the same stand-in, its data with no payment method
        server.close()
        val dir = File(System.getProperty("asdk.stubs"), "ru/rustore/payserver")
        val data = File.createTempFile("purchases", ".json").apply { deleteOnExit() }
        // A copy of the purchases data with its paymentMethods removed; the temp file is deleted
        // when the JVM exits.
        data.writeText(JSONObject(File(dir, "purchases.json").readText()).apply { remove("paymentMethods") }.toString())
        server = PayServerStandIn(data, File(dir, "standin-tls.p12"))
        // Only these two hosts are pointed at the new server; tearDown clears them.
        System.setProperty(AnonymousSessionHostProvider.PROPERTY, server.payUrl)
        System.setProperty(PublicKeyHostProvider.PROPERTY, server.payUrl)
        // startSheet, not openSheet: no methods will ever be listed, so the test waits for the
        // purchase result instead.
        val controller = startSheet("order-none")
        waitFor("purchase result") { result.get() != null }

        val error = result.get().exceptionOrNull() as RuStorePaymentException.ProductPurchaseException
        assertTrue(error.message!!.endsWith("Empty payment methods"))
        assertTrue(controller.get().isFinishing)
    }
}
