package com.renrinex.android.asdk.channel.mi

import android.app.Activity
import android.os.Looper
import com.iap.common.floating.FloatBallView
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.PayResultCallback
import com.renrinex.android.asdk.core.login.LogContentProvider
import com.xiaomi.billingclient.api.BillingCashierActivity
import com.xiaomi.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class MiGlobalPayChannelTest {

    private val channel = MiGlobalPayChannel()
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val failures = mutableListOf<Throwable>()
    private val listener = object : PublicPurchaseListener {
        override fun onSucceed(orderId: String) {}

        override fun onFailed(error: Throwable) {
            failures.add(error)
        }
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        channel.init(31L, game.application, PayChannelInitParams(false, mapOf("app_id" to "2882303761")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** pay as ASDKManager calls it; the cashier screen shows the floating ball and is closed: the purchase or the error. */
    private fun buy(orderId: String): Any {
        val payment = Payment(31L, orderId, "gem_60", "gem_60", "user-7", "0.99", null, null)
        val paid = CoroutineScope(Dispatchers.Unconfined).async {
            suspendCancellableCoroutine<Purchase?> { cont ->
                channel.pay(game, payment, PayResultCallback(31L, orderId, "mi", cont, listener))
            }
        }
        val cashier = Robolectric.buildActivity(BillingCashierActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(cashier.get().windowManager)
        assertEquals(1, windows.views.filterIsInstance<FloatBallView>().size)
        cashier.get().finish()
        cashier.pause().stop().destroy()
        assertTrue(windows.views.filterIsInstance<FloatBallView>().isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(paid.isCompleted)
        return runBlocking { paid.await() } ?: failures.removeAt(0)
    }

    @Test
    fun unpaidFlowIsCanceledPaidPurchaseIsConsumedOnConfirm() {
        assertTrue(buy("order-1") is PaymentCanceledException)

        BillingClient.setPaid("gem_60")
        val purchase = buy("order-2") as Purchase
        assertEquals("order-2", purchase.orderId)
        assertEquals(31L, purchase.channelId)
        assertEquals(purchase.token, JSONObject(purchase.channelExtraData!!).getString("purchaseToken"))

        val confirmed = mutableListOf<Any>()
        val confirmListener = object : PurchaseConfirmListener {
            override fun onSucceed(orderId: String) {
                confirmed.add(orderId)
            }

            override fun onFailed(throwable: Throwable) {
                confirmed.add(throwable)
            }
        }
        channel.confirmPurchase(purchase, confirmListener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>("order-2"), confirmed)
        channel.confirmPurchase(purchase, confirmListener)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed[1] is MiChannelPayException)
    }

    @Test
    fun unknownProductFailsWithoutCashier() {
        val paid = CoroutineScope(Dispatchers.Unconfined).async {
            suspendCancellableCoroutine<Purchase?> { cont ->
                channel.pay(game, Payment(31L, "order-3", "coins_5", "coins_5", "user-7", "0.99", null, null), PayResultCallback(31L, "order-3", "mi", cont, listener))
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(game).nextStartedActivity)
        assertEquals(null, runBlocking { paid.await() })
        assertTrue(failures.single() is com.renrinex.android.asdk.base.PaymentChannelInternalError)
    }
}
