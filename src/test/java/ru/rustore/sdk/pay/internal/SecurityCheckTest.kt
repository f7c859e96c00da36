package ru.rustore.sdk.pay.internal

import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity

/**
 * Job E6: the security check page the pay sheet opens, from the example host's `buy` of a product
 * the RuStore payment server's stand-in checks buyers for ("gem_checked"); the page's calls come
 * through its bridge "Android".
 */
@RunWith(RobolectricTestRunner::class)
class SecurityCheckTest : RuStoreHostTest() {

    /** `buy` of the checked product, until the sheet shows the security check page. */
    private fun openCheck(orderId: String): WebView {
        host.run("buy gem_checked $orderId")
        return host.pumpFor { (host.currentActivity() as? PayActivity)?.findViewById<WebView>(R.id.security_check_web_view)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
            ?: throw AssertionError("no security check page: $lines")
    }

    private fun bridge(page: WebView) = shadowOf(page).getJavascriptInterface("Android") as PaymentJsBridge

    private fun purchaseId() = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId.value

    /** The page's outcomes as the SDK's analytics report them. */
    private fun captchaResults() = ShadowLog.getLogsForTag("RuStorePayAnalytics").map { it.msg }
        .filter { it.startsWith("paySheetCaptcha.result") }

    private fun result(): String {
        host.await("buy")
        return host.results.last { it.startsWith("buy:") }
    }

    @Test
    fun passedCheckShowsTheSheet() {
        val page = openCheck("rs-checked")
        assertEquals("${host.rustore.payUrl}captcha/${purchaseId()}?theme=light", shadowOf(page).lastLoadedUrl)

        // the page tells the server, then the SDK
        host.rustore.passSecurityCheck(purchaseId())
        bridge(page).handleSuccessPassing()
        host.pump(1500)

        val methods = host.currentActivity()!!.findViewById<RecyclerView>(R.id.payment_methods)
        assertTrue(lines.toString(), (methods?.adapter?.itemCount ?: 0) > 0)
    }

    @Test
    fun closedCheckCancelsThePurchase() {
        val page = openCheck("rs-check-closed")

        bridge(page).close()

        assertTrue(result(), result().contains("PaymentCanceledException"))
        assertTrue(captchaResults().toString(), captchaResults().single().contains("error_message=User could not pass captcha."))
    }

    @Test
    fun failedCheckEndsThePurchaseWithItsError() {
        val page = openCheck("rs-check-failed")

        bridge(page).handleError("check failed: 500")

        assertTrue(result(), result().contains("PaymentCanceledException"))
        assertTrue(captchaResults().toString(), captchaResults().single().contains("error_message=Security check failed: check failed: 500"))
    }

    @Test
    fun pageCommandFailsOrPassesTheCheck() {
        openCheck("rs-check-page-1")
        host.run("page fail check failed: 403")
        assertTrue(result(), result().contains("PaymentCanceledException"))

        openCheck("rs-check-page-2")
        host.run("page pass")
        val methods = host.currentActivity()!!.findViewById<RecyclerView>(R.id.payment_methods)
        assertTrue(lines.toString(), (methods?.adapter?.itemCount ?: 0) > 0)
    }
}
