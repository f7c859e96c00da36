/*
 * Drives the web payment channel end to end through the example Host's commands under Robolectric.
 * Each test runs init for an app id, sets a user and starts a purchase, then acts as the page or
 * the player would: it follows links read from the served HTML, calls the injected JavaScript
 * bridge, taps dialog buttons or sends deep links. All helpers share one lazily built Host whose
 * printed lines collect in `lines`, so buy must run before the activity, WebView or result helpers
 * mean anything. Outcomes are checked as the text the host writes, such as "buy: ok <order>" or
 * "buy: failed <exception>".
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.example.Host
import com.renrinex.android.asdk.example.PageCommands
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApJsApi
import java.net.URL

/** The web channel as the game reaches it: ASDKManager.purchaseProduct through the example host, with the data file's web apps. */
@RunWith(RobolectricTestRunner::class)
class WebChannelTest {
    /**
     * Every line the Host prints, in order; tests search it for system events such as the VIEW
     * intent that opens the browser.
     */
    private val lines = ArrayList<String>()
    /**
     * Built lazily so the Host is created inside the test, once the Robolectric application
     * exists; each printed line is appended to lines.
     */
    private val host by lazy { Host { lines.add(it) } }

    /**
     * Runs init, user, then any extra commands from `before`, then "buy gem_60" with the given
     * order id, and returns the activity left in front. For example, "products gem_60" passed in
     * `before` runs after user and before buy.
     */
    private fun buy(appId: String, orderId: String, vararg before: String): Activity {
        // a fresh game process (the host starts the app first): no sign key from an app an earlier test started
        host.pump(0)
        ASDKManager.signKey = ""
        host.run("init $appId")
        host.run("user player7")
        before.forEach { host.run(it) }
        host.run("buy gem_60 $orderId")
        // The !! fails the test when the purchase left no activity in front.
        return host.currentActivity()!!
    }

    /**
     * Waits for the host to finish its "buy" command, then returns the first "buy:" result line.
     * Because first is used, calling it twice in one assertion returns the same line both times;
     * it throws NoSuchElementException when the purchase never reported.
     */
    private fun result(): String {
        host.await("buy")
        return host.results.first { it.startsWith("buy:") }
    }

    /** The page the stand-in serves at [url], and the return link it carries under [id]. */
    private fun pageLink(url: String, id: String): String {
        // Fetches the page over a real connection, so the URL must be one the host's server
        // answers; the bytes are read as UTF-8.
        val html = URL(url).openStream().use { it.readBytes().toString(Charsets.UTF_8) }
        // Needs the id attribute directly followed by href, both in double quotes: id="done"
        // href="X" yields X. Any other attribute order leaves find null and the !! throws.
        return Regex("id=\"$id\" href=\"([^\"]+)\"").find(html)!!.groupValues[1]
    }

    /**
     * The !! fails the test when the activity's layout has no view with id R.id.v.
     */
    private fun webView(activity: Activity): CustomWebView = activity.findViewById(R.id.v)!!

    /** The page navigates: the WebView asks its client first, as it does for a link the user taps. */
    private fun navigate(activity: Activity, url: String): Boolean = PageCommands.navigate(webView(activity), url)

    /**
     * Pumps 100 ms after the click so the work the click posts to the looper runs before the next
     * check.
     */
    private fun tap(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        host.pump(100)
    }

    /**
     * Resolves the title resource to text, then pumps for up to 10 s until the latest AlertDialog
     * is showing with exactly that title. Because isShowing is required, a dismissed dialog with
     * the same title never matches.
     */
    private fun awaitDialog(title: Int): AlertDialog {
        val text = host.app.getString(title)
        return host.pumpFor(10000) { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title == text } }
            ?: throw AssertionError("no dialog '$text'")
    }

    @Test
    fun fullScreenPageReturnsToTheGameAfterPayment() {
        val page = buy("webfull", "wf-1")
        assertTrue(page is PayWebViewActivity)
        // The pay URL is taken from the intent data; the next assertion checks that the WebView
        // loaded exactly this URL.
        val payUrl = page.intent.data!!.toString()
        assertEquals(payUrl, shadowOf(webView(page)).lastLoadedUrl)
        assertTrue(payUrl.startsWith("https://pay.sdkhost.example/pay?order_id=wf-1"))

        // The order is marked paid on the server before the return link is followed, so the check
        // that runs after the return finds it paid.
        host.run("paid wf-1")
        // navigate is true when the client takes over the link; following the done link finishes
        // the page.
        assertTrue(navigate(page, pageLink(payUrl, "done")))
        assertTrue(page.isFinishing)
        assertEquals("buy: ok wf-1", result())
    }

    @Test
    fun halfScreenPageBridgeGivesPayInfoShowsToastAndSendsHeaders() {
        // "products gem_60" runs before the purchase so the page info has a price and a unit.
        val page = buy("webhalf", "wh-1", "products gem_60")
        assertTrue(page is PayWebViewHalfScreenActivity)
        assertEquals("https://open.sdk-host.example/adyen-pay", shadowOf(webView(page)).lastLoadedUrl)
        // The same object page scripts reach under the name ApJsBridge.
        val bridge = shadowOf(webView(page)).getJavascriptInterface("ApJsBridge") as InjectedChromeClient.JsBridge

        // Answers are JSON carrying errCode and, on success, a result that is itself a JSON string
        // and gets parsed again. Its pay_url is JSON text as well, holding order_id.
        val answer = JSONObject(bridge.invoke("getPayInfo", "{}"))
        assertEquals(0, answer.getInt("errCode"))
        val info = JSONObject(answer.getString("result"))
        assertEquals("wh-1", info.getString("orderId"))
        assertEquals("wh-1", JSONObject(info.getString("pay_url")).getString("order_id"))
        assertEquals("0.99", info.getString("price"))
        assertEquals("USD", info.getString("unit"))

        bridge.invoke("toast", "{\"content\":\"Pay page ready\"}")
        // The toast is posted, so the looper is pumped before its text is read.
        host.pump(100)
        assertEquals("Pay page ready", ShadowToast.getTextOfLatestToast())

        bridge.invoke("setHeader", "{\"X-Pay-Page\":\"adyen\"}")
        // After setHeader, a link within the same site is reloaded by the client with the stored
        // headers, so both the URL and the extra headers of the last load are checked.
        assertTrue(navigate(page, "https://open.sdk-host.example/adyen-pay/details"))
        assertEquals("https://open.sdk-host.example/adyen-pay/details", shadowOf(webView(page)).lastLoadedUrl)
        assertEquals(mapOf("X-Pay-Page" to "adyen"), shadowOf(webView(page)).lastAdditionalHttpHeaders)

        // a page of another site gets no payment and sets no header
        assertTrue(navigate(page, "https://checkout.psp.example/form"))
        // After the page has moved to another site, getPayInfo still answers, but without a result
        // field.
        assertFalse(JSONObject(bridge.invoke("getPayInfo", "{}")).has("result"))
        bridge.invoke("setHeader", "{\"X-Pay-Page\":\"other\"}")
        // The header set from the other site is ignored: ApJsApi.headers still holds only the
        // value set on the pay site.
        assertEquals(mapOf("X-Pay-Page" to "adyen"), ApJsApi.headers)
    }

    @Test
    fun halfScreenCancelLinkCancelsThePurchase() {
        val page = buy("webhalf", "wh-2", "products gem_60")
        // The pay page is fetched directly to read its cancel link, which the client takes over
        // and which finishes the page.
        assertTrue(navigate(page, pageLink("https://open.sdk-host.example/adyen-pay", "cancel")))
        assertTrue(page.isFinishing)
        assertTrue(result(), result().startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException"))
    }

    @Test
    fun browserReturnOfAnUnpaidOrderEndsInTheRetryDialog() {
        // demo1 opens the pay page in the system browser, so the returned activity is not used.
        buy("demo1", "br-1")
        // The pay URL is the last space-separated token of the host's "[system] opens
        // android.intent.action.VIEW" line.
        val payUrl = lines.first { it.contains("[system] opens android.intent.action.VIEW") }.substringAfterLast(' ')
        assertTrue(payUrl.startsWith("https://pay.sdkhost.example/pay?order_id=br-1"))

        // The done link comes back as a deep link, as a browser would hand it back; the order was
        // never marked paid.
        host.run("deeplink " + pageLink(payUrl, "done"))
        // The first dialog titled R.string.k gets the positive button, and a second one with the
        // same title then gets the negative button.
        tap(awaitDialog(R.string.k), DialogInterface.BUTTON_POSITIVE)
        tap(awaitDialog(R.string.k), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(result(), result().startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException"))
        // Counts every "query_order demo1" call the server saw for this purchase; with the
        // three-query limit demo1's config sets, six means two full rounds of queries.
        assertEquals(6, host.server.calls.count { it == "query_order demo1" })
    }

    @Test
    fun browserPaymentAsksDidYouPayOnlyWhenThePlayerReturns() {
        buy("demo1", "br-2")
        // Cleared so only the output of the screen command is checked.
        lines.clear()
        host.run("screen")
        assertTrue(lines.toString(), lines.any { it.contains("screen DialogActivity") })
        // While the player is still away, nothing shown carries the text of R.string.p.
        assertFalse(lines.toString(), lines.any { it.contains(host.app.getString(R.string.p)) })
        // The dialog titled R.string.q must appear only after this return command.
        host.run("return")
        awaitDialog(R.string.q)
    }

    @Test
    fun leavingThePageWithoutReturnAsksDidYouPayOnResume() {
        val page = buy("webfull", "wf-2")
        // Leaving with back skips the page's return link altogether.
        host.run("back")
        assertTrue(page.isFinishing)
        // the overlay under the page resumes
        tap(awaitDialog(R.string.q), DialogInterface.BUTTON_NEGATIVE)
        tap(awaitDialog(R.string.n), DialogInterface.BUTTON_POSITIVE)
        assertTrue(result(), result().startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException"))
    }

    @Test
    fun pageCommandCallsTheBridgeAndReturnsAsThePageScriptWould() {
        buy("webhalf", "wh-3", "products gem_60")
        // The host calls the bridge as a page script would; its result line holds the bridge
        // answer with the inner JSON escaped.
        host.run("page getPayInfo")
        // The Kotlin literal matches backslash-quote pairs, so orderId appears as
        // \"orderId\":\"wh-3\" inside the escaped result.
        assertTrue(host.results.last(), host.results.last().contains("\\\"orderId\\\":\\\"wh-3\\\""))
        host.run("paid wh-3")
        // Follows the page's done return link as the script would, after the order was marked
        // paid.
        host.run("page return done")
        assertEquals("buy: ok wh-3", result())
    }
}
