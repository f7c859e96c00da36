/*
 * Exercises purchases through the example Host against its local server. Each test builds its own
 * Host, most of them through host(), which waits for "init all success", and uses a random order
 * id so that orders and stored purchases from other tests in the same JVM cannot match. Results
 * come from host.results, host.logs and the printed lines, from the server's recorded orders and
 * calls, and from the Room purchase table reached through PurchaseStore. Room refuses the main
 * thread, so database access goes through io. ASDKManager state left by earlier tests is reset
 * where a test needs a fresh process.
 */
package com.renrinex.android.asdk.core

import android.app.AlertDialog
import android.content.DialogInterface
import com.renrinex.android.asdk.core.activity.RustoreNotInstallAlertDialogActivity
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.database.model.PurchaseEntity
import com.renrinex.android.asdk.example.Host
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.UUID

/**
 * Jobs B4-B9: purchase through the web channel in browser mode, channel choice, the return deep link,
 * the order poll and its limits, confirmation of stored purchases, the RuStore dialog.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseJobsTest {
    /**
     * Appended under its own lock, because the Host may print from threads other than the test
     * thread.
     */
    private val lines = ArrayList<String>()
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh order id.
     */
    private val orderId = "o-" + UUID.randomUUID()
    /**
     * Prefix of the return deep link; tests append succeed or canceled.
     */
    private val back = "com.renrinex.android.asdk.asdkcallback://common?status="

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Fails the test unless init logs "init all success" in the host's wait.
     */
    private fun host(appId: String): Host {
        val host = Host(out = { synchronized(lines) { lines.add(it) } })
        host.run("init $appId")
        assertTrue(host.awaitLog("init all success"))
        return host
    }

    @Test
    fun purchaseCreatesTheOrderOpensThePayPageAndACanceledReturnFails() {
        val host = host("demo1")
        host.run("buy gem_60 $orderId")
        // Status 1 on the server record shows the order was created by buy.
        assertEquals(1, host.server.orders[orderId]!!.getInt("status"))
        assertTrue(lines.toString(), lines.any { it.contains("[system] started DialogActivity") })
        assertTrue(lines.any { it.contains("opens android.intent.action.VIEW https://pay.sdkhost.example/pay?order_id=$orderId") })
        host.run("deeplink ${back}canceled")
        // The cancel exception message names the order id.
        assertTrue(host.results.toString(), host.results.contains("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException: Payment for the order '$orderId' has been canceled."))
    }

    @Test
    fun unpaidOrderIsPolledUpToTheLimitThenTheRetryDialogCancels() {
        val host = host("demo1")
        host.run("buy gem_60 $orderId")
        // Counted before the return, so only queries started by the deep link are compared.
        val queriesBefore = host.server.calls.count { it == "query_order demo1" }
        host.run("deeplink ${back}succeed")
        // 2500 ms leaves room for the three queries at the 300 ms intervals demo1's config sets,
        // after which polling stops and the dialog shows.
        host.run("wait 2500")
        assertEquals(3, host.server.calls.count { it == "query_order demo1" } - queriesBefore)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Payment not confirmed", shadowOf(dialog).title)
        // The Cancel button ends the purchase with PaymentCanceledException.
        host.run("tap Cancel")
        assertTrue(host.results.toString(), host.results.any { it.startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException") })
    }

    @Test
    fun paidOrderSucceedsAndItsPurchaseIsStoredConfirmed() {
        val host = host("demo1")
        host.run("buy gem_60 $orderId")
        // Marked paid before the success link, so the first query after it finds the order paid.
        host.run("paid $orderId")
        host.run("deeplink ${back}succeed")
        host.run("wait 1500")
        assertTrue(host.results.toString(), host.results.contains("buy: ok $orderId"))
        val dao = PurchaseStore.database!!.purchaseDao()
        // The stored row ends with status 2 and is no longer in the list of purchases needing
        // confirmation.
        assertEquals(2, io { dao.listPurchasesByIds(listOf(orderId)) }.single().status)
        assertFalse(io { dao.listPurchasesNeedConfirm() }.any { it.orderId == orderId })
    }

    @Test
    fun twoWebChannelsLetThePlayerChooseOne() {
        // demo2 offers two web channels, so buy starts ChannelSelectActivity instead of the pay
        // page.
        val host = host("demo2")
        host.run("buy gem_60 $orderId")
        assertTrue(lines.toString(), lines.any { it.contains("[system] started ChannelSelectActivity") })
        host.run("tap Wallet")
        host.run("tap d")
        // The choice reaches the server as pay_channel_id 202 on the order.
        assertEquals(202L, host.server.orders[orderId]!!.getLong("pay_channel_id"))
        host.run("deeplink ${back}canceled")
        assertTrue(host.results.any { it.startsWith("buy: failed com.renrinex.android.asdk.base.PaymentCanceledException") })
    }

    @Test
    fun unknownProductFailsWithProductNotFound() {
        val host = host("demo1")
        host.run("buy no_such_product $orderId")
        assertTrue(host.results.toString(), host.results.contains("buy: failed com.renrinex.android.asdk.base.ProductNotFoundException: Product with id 'no_such_product' not found"))
    }

    @Test
    fun storedUnconfirmedPurchasesAreConfirmedAfterInit() {
        val host = host("demo1")
        val now = System.currentTimeMillis()
        val dao = PurchaseStore.database!!.purchaseDao()
        // A row is written straight into the table, as if left from an earlier session, and is
        // then found by the confirm retry during the next init.
        io { dao.insertPurchase(PurchaseEntity(orderId, "gem_60", "p1", "0.99", "t", 101, "", null, 2, 0, now, now)) }
        // A second init on an already initialised host still runs the confirm retry.
        host.run("init demo1")
        assertTrue(host.awaitLog("Retry sdk start--confirm--- purchase: $orderId success."))
        assertFalse(io { PurchaseStore.database!!.purchaseDao().listPurchasesNeedConfirm() }.any { it.orderId == orderId })
    }

    @Test
    fun storedUnconfirmedPurchasesAreConfirmedBeforeAPurchase() {
        val host = host("demo1")
        val stored = "o-" + UUID.randomUUID()
        val now = System.currentTimeMillis()
        io { PurchaseStore.database!!.purchaseDao().insertPurchase(PurchaseEntity(stored, "gem_60", "p1", "0.99", "t", 101, "", null, 2, 0, now, now)) }
        host.run("buy gem_60 $orderId")
        // Copied under the logs lock so the indexes are taken from one snapshot.
        val logs = synchronized(host.logs) { host.logs.toList() }
        val confirmed = logs.indexOfFirst { it.contains("Retry sdk start--confirm--- purchase: $stored success.") }
        // indexOfFirst returns -1 when the line is absent: the confirm line must be found, and it
        // must come before the purchase start line, otherwise the check fails.
        assertTrue(logs.toString(), confirmed >= 0 && confirmed < logs.indexOfFirst { it.contains("purchaseProductInternalAfterInitSuccess, orderId:$orderId") })
        assertFalse(io { PurchaseStore.database!!.purchaseDao().listPurchasesNeedConfirm() }.any { it.orderId == stored })
        assertEquals(1, host.server.orders[orderId]!!.getInt("status"))
    }

    @Test
    fun afterAFailedInitProductsAndPurchaseRetryItAndGetItsError() {
        val host = Host(out = {})
        // as in a new process: an earlier test in this JVM may have initialised the SDK
        ASDKManager.initContextSucceed = false
        // An unknown app id leaves the SDK without app info, which gives the "app info empty"
        // reason.
        host.run("init nosuchapp")
        host.run("products gem_60")
        val notInit = "failed com.renrinex.android.asdk.base.ASDKNotInitializedException: ASDK not initialized. reason: app info empty"
        assertTrue(host.results.toString(), host.results.contains("products: $notInit"))
        // Counted after the products call, so the next assertion proves buy made exactly one more
        // init attempt.
        val inits = host.server.calls.count { it == "init_asdk nosuchapp" }
        host.run("buy gem_60 $orderId")
        // Gives the retried init time to fail before the results are read.
        host.run("wait 2000")
        assertTrue(host.results.toString(), host.results.contains("buy: $notInit"))
        assertEquals(inits + 1, host.server.calls.count { it == "init_asdk nosuchapp" })
    }

    @Test
    fun guestSessionCannotPurchaseAndSeesTheToast() {
        val host = Host(out = { synchronized(lines) { lines.add(it) } })
        host.run("init login1")
        // login1 is awaited only up to "init context success", ahead of the login flow.
        assertTrue(host.awaitLog("init context success"))
        host.run("login")
        // Choosing Guest and then waiting 10 s leaves a guest session.
        host.run("tap Guest")
        host.run("wait 10000")
        assertTrue(ASDKManager.isGuestAccountSession())
        host.run("buy gem_60 $orderId")
        // The toast line must equal two spaces, "[toast] " and the text of R.string.d; no order
        // may reach the server.
        assertTrue(lines.toString(), lines.contains("  [toast] " + host.app.getString(R.string.d)))
        assertTrue(host.results.toString(), host.results.any { it.startsWith("buy: failed com.renrinex.android.asdk.base.GuestPurchaseNotAllowedException") })
        assertFalse(host.server.orders.containsKey(orderId))
    }

    @Test
    fun ruStoreNotInstalledDialogOffersTheStore() {
        val host = Host(out = {})
        // The activity is built on its own, outside any purchase; setup takes it to resume, which
        // shows the dialog.
        val activity = Robolectric.buildActivity(RustoreNotInstallAlertDialogActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(host.app.getString(R.string.j), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the work posted by the click runs before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The store intent may have been started from the activity or from the application
        // context, so both are checked.
        assertEquals("https://www.rustore.ru/", (shadowOf(activity).nextStartedActivity ?: shadowOf(host.app).nextStartedActivity).dataString)
        assertTrue(activity.isFinishing)
    }
}
