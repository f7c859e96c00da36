package ru.rustore.sdk.pay.internal

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import ru.rustore.payserver.PayServerStandIn
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.RuStorePayContentProvider
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.AppUserEmail
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams

/**
 * The pay sheet's receipt e-mail screen, against the payment server stand-in, which refuses an
 * address that doesn't look like one.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReceiptEmailTest {

    private lateinit var server: PayServerStandIn
    private lateinit var client: RuStorePayClient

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

    @Test
    fun emailScreenSendsTheReceiptAndShowsTheServersRefusal() {
        client.purchaseInteractor.purchase(
            ProductPurchaseParams(ProductId("gem_1"), null, OrderId("order-receipt"), null, null, AppUserEmail("player@mail")),
            PreferredPurchaseType.ONE_STEP,
        )
        var intent: Intent? = null
        waitFor("pay sheet started") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        val activity = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        waitFor("payment methods") {
            (activity.findViewById<RecyclerView>(R.id.payment_methods)?.adapter?.itemCount ?: 0) > 0
        }
        activity.findViewById<View>(R.id.app_user_email).performClick()
        var input: EditText? = null
        waitFor("e-mail screen") {
            input = activity.findViewById(R.id.app_user_email_input)
            input != null
        }
        assertEquals("player@mail", input!!.text.toString())

        activity.findViewById<View>(R.id.app_user_email_send).performClick()
        val error = activity.findViewById<TextView>(R.id.app_user_email_error)
        waitFor("send error") { error.visibility == View.VISIBLE }
        assertEquals("The receipt can't be sent to player@mail", error.text.toString())

        input!!.setText("player@mail.example")
        activity.findViewById<View>(R.id.app_user_email_send).performClick()
        waitFor("back on the sheet") { activity.findViewById<View>(R.id.app_user_email_input) == null }
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        assertEquals("player@mail.example", server.purchase(purchaseId.value)!!.getString("receiptEmail"))
        assertNull(activity.findViewById<View>(R.id.app_user_email_error))
    }
}
