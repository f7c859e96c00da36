package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.os.Looper
import com.huawei.hms.iap.HmsCashierActivity
import com.huawei.hms.iap.Iap
import com.renrinex.android.asdk.base.PayChannelInitParams
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.PayResultCallback
import com.renrinex.android.asdk.core.login.LogContentProvider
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuaweiChannelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val channel = HuaweiChannel()
    private val failures = mutableListOf<Throwable>()
    private val game = object : PublicPurchaseListener {
        override fun onSucceed(orderId: String) {}

        override fun onFailed(error: Throwable) {
            failures.add(error)
        }
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        channel.init(21L, app, PayChannelInitParams(false, mapOf("app_id" to "10654321")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** pay as ASDKManager calls it, through HuaweiPayActivity to the cashier and back: the purchase or the error. */
    private fun buy(orderId: String): Any {
        val payment = Payment(21L, orderId, "gems_100", "hw.gems.100", "user-7", "0.99", null, "level=3")
        val paid = CoroutineScope(Dispatchers.Unconfined).async {
            suspendCancellableCoroutine<Purchase?> { cont ->
                channel.pay(app, payment, PayResultCallback(21L, orderId, "huawei", cont, game))
            }
        }
        val pay = Robolectric.buildActivity(HuaweiPayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val cashierIntent = shadowOf(pay.get()).nextStartedActivityForResult
        assertEquals(HmsCashierActivity::class.java.name, cashierIntent.intent.component!!.className)
        val cashier = Robolectric.buildActivity(HmsCashierActivity::class.java, cashierIntent.intent).setup()
        cashier.get().onBackPressed()
        shadowOf(pay.get()).receiveResult(cashierIntent.intent, shadowOf(cashier.get()).resultCode, shadowOf(cashier.get()).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pay.get().isFinishing)
        assertTrue(paid.isCompleted)
        return runBlocking { paid.await() } ?: failures.removeAt(0)
    }

    @Test
    fun unpaidCashierIsCanceledPaidPurchaseIsConsumedOnConfirm() {
        assertTrue(buy("order-1") is PaymentCanceledException)

        Iap.setPaid("hw.gems.100")
        val purchase = buy("order-2") as Purchase
        assertEquals("order-2", purchase.orderId)
        assertEquals("gems_100", purchase.productId)
        val data = JSONObject(purchase.channelExtraData!!)
        assertEquals("hw.gems.100", data.getString("productId"))
        assertEquals("order-2", JSONObject(data.getString("developerPayload")).getString("orderId"))
        assertEquals(data.getString("orderId"), purchase.channelOrderId)

        val confirmed = mutableListOf<Any>()
        val listener = object : PurchaseConfirmListener {
            override fun onSucceed(orderId: String) {
                confirmed.add(orderId)
            }

            override fun onFailed(error: Throwable) {
                confirmed.add(error)
            }
        }
        channel.confirmPurchase(purchase, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>("order-2"), confirmed)
        // consumed: a second confirm finds nothing to consume
        channel.confirmPurchase(purchase, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed[1] is HuaweiChannelPayException)
    }
}
