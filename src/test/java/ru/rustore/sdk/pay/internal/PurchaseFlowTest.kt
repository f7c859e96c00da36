package ru.rustore.sdk.pay.internal

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Job E2: each payment method the pay sheet offers goes through PurchaseFlow, from the example
 * host's commands, against the RuStore payment server's stand-in (app "rustore1").
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest : RuStoreHostTest() {

    /** `buy` through the RuStore channel, until the sheet lists the stand-in's payment methods. */
    private fun openSheet(orderId: String) {
        host.run("buy gem_1 $orderId")
        if (!host.pumpUntil { ((host.currentActivity() as? PayActivity)?.findViewById<RecyclerView>(R.id.payment_methods)?.childCount ?: 0) > 0 }) throw AssertionError("no pay sheet: $lines")
    }

    private fun screen(): String {
        lines.clear()
        host.run("screen")
        return lines.joinToString("\n")
    }

    private fun opened(): String? = lines.firstOrNull { it.contains("[system] opens android.intent.action.VIEW") }

    /** Closes the result screen; the ASDK listener's answer. */
    private fun close(): String {
        host.run("tap Close")
        host.await("buy")
        return host.results.last { it.startsWith("buy:") }
    }

    /** The failure the result screen hands to the purchase call when closed. */
    private fun shownFailure() = (host.currentActivity() as PayActivity).supportFragmentManager
        .findFragmentById(R.id.pay_container).let { it as PurchaseResultFragment }.result.exceptionOrNull()
        as RuStorePaymentException.ProductPurchaseException

    @Test
    fun walletOpensItsPageAndThePaidPurchaseSucceeds() {
        openSheet("rs-wallet")
        host.run("tap Wallet")

        assertTrue(lines.toString(), opened()!!.contains("https://pay.example/wallet/"))
        // the start of the payment reached the SDK's analytics sink
        assertTrue(ShadowLog.getLogsForTag("RuStorePayAnalytics").any { it.msg.startsWith("PaySheetPaymentProceed") && it.msg.contains("method_type=WALLET") })
        host.run("storepaid rs-wallet")
        host.run("return")
        assertTrue(screen().contains("text='Payment successful'"))
        assertEquals("buy: ok rs-wallet", close())
    }

    @Test
    fun redirectOpensItsPageAndTheUnpaidPurchaseFails() {
        openSheet("rs-redirect")
        host.run("tap Other ways to pay")

        assertTrue(lines.toString(), opened()!!.contains("https://pay.example/redirect/"))
        host.run("return")
        assertTrue(screen().contains("text='Payment not completed'"))
        assertTrue(close().startsWith("buy: failed"))
    }

    /** The sheet's screen once [T] is shown in it. */
    private inline fun <reified T> awaitScreen(): T {
        val shown = host.pumpFor { (host.currentActivity() as? PayActivity)?.supportFragmentManager?.findFragmentById(R.id.pay_container)?.takeIf { it is T } }
        return shown as? T ?: throw AssertionError("no ${T::class.java.simpleName}: $lines")
    }

    @Test
    fun savedSbpBankPaysWithItsBindingOnThePurchaseScreen() {
        openSheet("rs-bound")
        host.run("storepaid rs-bound")
        // the stand-in answers nothing while the test holds it: the screen of the purchase being paid
        synchronized(host.rustore) {
            host.run("tap Bank One, account 4321")
            val shown = screen()
            assertTrue(shown, shown.contains("id=product_title text='1 gem'") && shown.contains("text='In-app purchase'"))
        }

        // the bound bank pays without a page
        assertEquals(null, opened())
        awaitScreen<PurchaseResultFragment>()
        assertTrue(screen().contains("text='Payment successful'"))
        assertEquals("buy: ok rs-bound", close())
    }

    @Test
    fun failedSbpBindingEndsWithTheCachedPurchase() {
        openSheet("rs-bound-refused")
        host.rustore.signWithUnpublishedKey()
        host.run("tap Bank One, account 4321")

        awaitScreen<PurchaseResultFragment>()
        val error = shownFailure()
        assertEquals("rs-bound-refused", error.orderId?.value)
        assertEquals(1, error.quantity?.value)
        assertTrue(error.cause is RuStorePaymentException.RuStorePaySignatureException)
        assertTrue(close().startsWith("buy: failed"))
    }

    @Test
    fun eripDoesNothingAndBackCancels() {
        openSheet("rs-erip")
        host.run("tap ERIP")

        assertEquals(null, opened())
        assertTrue(screen().contains("text='ERIP'"))
        host.run("back")
        host.await("buy")
        assertEquals("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException: Payment for the order 'rs-erip' has been canceled.", host.results.last())
    }

    @Test
    fun unsupportedMethodEndsOnTheFailureResult() {
        openSheet("rs-sberpay")
        // the purchase sheet's flow has no SberPay branch of its own
        host.run("tap SberPay")

        assertEquals(null, opened())
        assertTrue(screen().contains("text='Payment not completed'"))
        val error = shownFailure()
        assertEquals("rs-sberpay", error.orderId?.value)
        assertEquals("Unsupported payment method: $SberPayPaymentMethod", error.cause?.message)
        assertTrue(close().startsWith("buy: failed"))
    }

    @Test
    fun paymentThatCannotStartEndsWithTheCachedPurchase() {
        openSheet("rs-refused")
        // from here on the stand-in's answers fail the signature check
        host.rustore.signWithUnpublishedKey()
        host.run("tap New card")

        assertEquals(null, opened())
        assertTrue(screen().contains("text='Payment not completed'"))
        val error = shownFailure()
        assertEquals("rs-refused", error.orderId?.value)
        assertEquals(host.rustore.purchase(error.purchaseId!!.value)!!.getString("invoiceId"), error.invoiceId?.value)
        assertTrue(error.cause is RuStorePaymentException.RuStorePaySignatureException)
        assertFalse(close().startsWith("buy: ok"))
    }
}
