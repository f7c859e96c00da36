package ru.rustore.sdk.pay.internal

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.RuStorePayContentProvider
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.user.profile.UserProfileProvider

/**
 * The subscription update screen as `SubscriptionInteractor.update` opens it, against the payment
 * server stand-in (product "sub_premium" of its data file).
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SubscriptionUpdateTest {

    private lateinit var server: PayServerStandIn
    private lateinit var client: RuStorePayClient
    private val result = AtomicReference<Result<PurchaseId>>()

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

    private fun openScreen(): ActivityController<PayActivity> {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = UserProfileProvider.STORE_PACKAGE })
        client.subscriptionInteractor.update(ProductId("sub_premium"), SdkTheme.DARK)
            .addOnSuccessListener { result.set(Result.success(it)) }
            .addOnFailureListener { result.set(Result.failure(it)) }
        var intent: Intent? = null
        waitFor("pay screen started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertEquals(SdkTheme.DARK, intent!!.getSerializableExtra(PayActivity.SDK_THEME_TAG))
        val controller = Robolectric.buildActivity(PayActivity::class.java, intent).setup()
        waitFor("subscription screen") {
            controller.get().findViewById<View>(R.id.content_layout)?.visibility == View.VISIBLE
        }
        return controller
    }

    @Test
    fun updateOpensTheSubscriptionScreenAndBackCancelsIt() {
        val controller = openScreen()
        val activity = controller.get()

        assertEquals("Premium", activity.findViewById<TextView>(R.id.product_title).text.toString())
        assertEquals("Subscription", activity.findViewById<TextView>(R.id.product_subtitle).text.toString())
        // the server's first method, a new card, is selected
        assertEquals("Add card and pay", activity.findViewById<TextView>(R.id.purchase_button).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.subscription_update_new_card_hint).visibility)
        // the dark theme the caller asked for
        val surface = TypedValue().also { activity.theme.resolveAttribute(R.attr.sdk_pay_surface_primary, it, true) }
        assertEquals(activity.getColor(R.color.sdk_pay_surface_primary_dark), surface.data)

        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("update result") { result.get() != null }

        val cancelled = result.get().exceptionOrNull() as RuStorePaymentException.ProductPurchaseCancelled
        assertEquals("SUBSCRIPTION", server.purchase(cancelled.purchaseId!!.value)!!.getString("productType"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paidSubscriptionEndsTheUpdateWithItsPurchaseId() {
        val controller = openScreen()
        controller.get().findViewById<View>(R.id.purchase_button).performClick()

        var page: Intent? = null
        waitFor("payment page") {
            page = shadowOf(controller.get()).nextStartedActivity
            page != null
        }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        assertTrue(page!!.dataString!!, page!!.dataString!!.startsWith("https://pay.example/new_card/"))

        // paid on the page; the user comes back to the screen
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        server.markPurchasePaid(purchaseId.value)
        controller.pause().resume()
        waitFor("update result") { result.get() != null }

        assertEquals(purchaseId, result.get().getOrThrow())
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun anotherMethodChosenInTheMethodsListSwitchesThePurchaseButton() {
        val activity = openScreen().get()
        activity.findViewById<View>(R.id.payment_method_block).performClick()
        var list: RecyclerView? = null
        waitFor("payment methods list") {
            list = activity.supportFragmentManager.findFragmentById(R.id.pay_container)?.view as? RecyclerView
            (list?.adapter?.itemCount ?: 0) > 0
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        // a row's title: the row itself or the first text in it; a finger on it taps the row that holds it
        fun title(row: View): TextView? = row as? TextView
            ?: (row as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { title(group.getChildAt(it)) } }
        var row: View = (0 until list!!.childCount).mapNotNull { title(list!!.getChildAt(it)) }.single { it.text == "SBP" }
        while (!row.isClickable && row.parent is View) row = row.parent as View
        row.performClick()

        waitFor("subscription screen") { activity.findViewById<View>(R.id.sbp_purchase_button)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.basic_purchase_button_layout).visibility)
    }

    @Test(expected = RuStoreNotInstalledException::class)
    fun updateNeedsTheRuStoreApp() {
        client.subscriptionInteractor.update(ProductId("sub_premium"))
    }
}
