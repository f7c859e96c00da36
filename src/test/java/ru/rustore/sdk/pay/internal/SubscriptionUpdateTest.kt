/*
 * Tests the subscription update screen through the example host's commands, with the host's
 * RuStore server serving the product "sub_premium". openScreen runs a command and pumps the host
 * until a PayActivity shows its content layout; result waits for the "subscription" command and
 * returns its last answer line. The paid tests choose a method, tap purchase, check the VIEW
 * intent logged in `lines`, then share assertPaidOnThePageEndsTheUpdate. That helper marks the
 * cached purchase paid on the server before "return", so the screen finds it paid when the player
 * comes back.
 */
package ru.rustore.sdk.pay.internal

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.ProductId

/**
 * Job E5: `SubscriptionInteractor.update` as the example host's `subscription` command calls it,
 * against the RuStore payment server's stand-in (product "sub_premium" of its data file).
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionUpdateTest : RuStoreHostTest() {

    /** The subscription screen, once it shows the product. */
    private fun openScreen(command: String): PayActivity {
        host.run(command)
        // Waits for content_layout to be visible, not just for the activity, so the product data
        // has loaded when the screen is returned.
        return host.pumpFor { (host.currentActivity() as? PayActivity)?.takeIf { it.findViewById<View>(R.id.content_layout)?.visibility == View.VISIBLE } }
            ?: throw AssertionError("no subscription screen: $lines")
    }

    private fun result(): String {
        host.await("subscription")
        // Several answer lines can accumulate; the last one starting with "subscription:" is this
        // update's outcome.
        return host.results.last { it.startsWith("subscription:") }
    }

    @Test
    fun updateOpensTheSubscriptionScreenAndBackCancelsIt() {
        // The trailing "dark" asks for the dark theme, checked below against the resolved surface
        // attribute.
        val screen = openScreen("subscription sub_premium dark")

        assertEquals("Premium", screen.findViewById<TextView>(R.id.product_title).text.toString())
        assertEquals("Subscription", screen.findViewById<TextView>(R.id.product_subtitle).text.toString())
        // the server's first method, a new card, is selected
        assertEquals("Add card and pay", screen.findViewById<TextView>(R.id.purchase_button).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.subscription_update_new_card_hint).visibility)
        // the dark theme the game asked for
        val surface = TypedValue().also { screen.theme.resolveAttribute(R.attr.sdk_pay_surface_primary, it, true) }
        // The attribute resolved from the activity's theme must equal the dark colour resource.
        assertEquals(screen.getColor(R.color.sdk_pay_surface_primary_dark), surface.data)

        host.run("back")

        // Back closes the screen with the cancelled failure and finishes the activity.
        assertTrue(result(), result().contains("ProductPurchaseCancelled"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun paidSubscriptionEndsTheUpdateWithItsPurchaseId() {
        openScreen("subscription sub_premium")
        host.run("tap purchase_button")
        assertTrue(lines.toString(), lines.any { it.contains("[system] opens android.intent.action.VIEW https://pay.example/new_card/") })

        assertPaidOnThePageEndsTheUpdate()
    }

    /** The purchase is paid on the page and the player comes back to the screen: the update ends with its id. */
    private fun assertPaidOnThePageEndsTheUpdate() {
        // The purchase id is read from the SDK's cached purchase, the one the screen created.
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        // Paid on the server first; the "return" that follows makes the screen check the purchase.
        host.rustore.markPurchasePaid(purchaseId.value)
        host.run("return")

        assertEquals("subscription: ok ${purchaseId.value}", result())
    }

    @Test
    fun savedCardPaysTheSubscriptionOnItsPage() {
        openScreen("subscription sub_premium")
        // Opens the methods list so a saved card can be picked instead of the default new card.
        host.run("tap payment_method_block")
        host.run("tap Card")
        host.run("tap purchase_button")
        assertTrue(lines.toString(), lines.any { it.contains("[system] opens android.intent.action.VIEW https://pay.example/card/") })

        assertPaidOnThePageEndsTheUpdate()
    }

    @Test
    fun anotherMethodChosenInTheMethodsListSwitchesThePurchaseButton() {
        val screen = openScreen("subscription sub_premium")
        host.run("tap payment_method_block")
        host.run("tap SBP")

        // Choosing SBP swaps the basic purchase button for the SBP one.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sbp_purchase_button).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.basic_purchase_button_layout).visibility)
        host.run("tap payment_method_block")
        host.run("tap SberPay")
        // A later choice replaces the earlier one, so only the SberPay button stays visible.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sber_pay_purchase_button).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.sbp_purchase_button).visibility)
    }

    @Test(expected = RuStoreNotInstalledException::class)
    fun updateNeedsTheRuStoreApp() {
        // Called directly rather than through the host; with no RuStore app installed the call
        // throws.
        RuStorePayClient.instance.subscriptionInteractor.update(ProductId("sub_premium"))
    }

    @Test
    fun storepaidPaysTheOpenSubscriptionUpdate() {
        openScreen("subscription sub_premium")
        host.run("tap purchase_button")
        // storepaid without an order id pays the open update, whose purchase id is expected to
        // start with "p-new-".
        host.run("storepaid")
        host.run("return")

        assertTrue(result(), result().startsWith("subscription: ok p-new-"))
    }
}
