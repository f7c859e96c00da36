/*
 * Tests the floating ball that a billing cashier screen shows in its window. openCashier starts a
 * billing flow from a plain activity, then builds the cashier from the intent that Robolectric
 * recorded. balls reads the views added to that activity's window manager. The first test taps the
 * ball to open its web page, closes the page, waits for the ball to fold into the edge bar,
 * unfolds it, and checks that the ball leaves together with the cashier. The second test drags the
 * ball with synthetic touches and checks the clamped and snapped x of its layout params.
 */
package com.iap.common.floating

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.iap.common.floating.model.FloatingStateHolder
import com.iap.common.util.DeviceUtils
import com.iap.sdk.billingclient.R
import com.xiaomi.billingclient.api.BillingCashierActivity
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.SkuDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatBallViewTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed activity to
     * start the flow from.
     */
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The billing flow as the Xiaomi channel starts it; the cashier screen shows the ball. */
    private fun openCashier(): ActivityController<BillingCashierActivity> {
        // Results go to a no-op listener: the test reads the started activity, not the billing
        // callbacks.
        val client = BillingClient.newBuilder(game).setListener { _, _ -> }.build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(SkuDetails().apply { sku = "gem_60" })
            .setObfuscatedAccountId("user-1")
            .setObfuscatedProfileId("order-1")
            .build()
        // Robolectric records the cashier's start intent instead of launching it. The next line
        // builds the cashier from that intent, and setup() drives it to resumed, where the ball is
        // expected in its window manager.
        client.launchBillingFlow(game, params)
        return Robolectric.buildActivity(BillingCashierActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    /**
     * The window manager may hold other views, so only FloatBallView instances are kept.
     */
    private fun balls(activity: Activity) =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.filterIsInstance<FloatBallView>()

    @Test
    fun ballOpensItsWebPageFoldsAndClosesWithTheCashier() {
        val cashier = openCashier()
        // single() fails if the cashier added no ball or more than one.
        val ball = balls(cashier.get()).single()
        assertEquals(View.VISIBLE, ball.floatBallVisibility)
        assertEquals("Coupons", ball.labelTextView.text.toString())

        ball.findViewById<View>(R.id.i).performClick()
        // The page is started from the cashier, so the intent is recorded on the cashier's shadow.
        val pageIntent = shadowOf(cashier.get()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, pageIntent.component!!.className)
        assertTrue(FloatingStateHolder.instance.showing)
        assertEquals(View.GONE, ball.floatLabelVisibility)

        // The page is built from the same intent, so the URL it loads can be compared with the
        // intent's extra_url.
        val page = Robolectric.buildActivity(WebActivity::class.java, pageIntent).setup()
        assertEquals(
            pageIntent.getStringExtra("extra_url"),
            shadowOf(page.get().webView).lastLoadedUrl
        )
        assertTrue(pageIntent.getStringExtra("extra_url")!!.endsWith("/iappop/couponpop?sku=gem_60"))
        page.get().closeButton.performClick()
        assertTrue(page.get().isFinishing)
        // The holder is checked only after destroy: it must then report showing false and a null
        // itemInfo.
        page.pause().stop().destroy()
        assertFalse(FloatingStateHolder.instance.showing)
        assertNull(FloatingStateHolder.instance.itemInfo)

        // left alone, the ball folds into the edge bar; tapping the bar brings it back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.GONE, ball.floatBallVisibility)
        assertEquals(View.VISIBLE, ball.edgeBarVisibility)
        ball.edgeBarView.performClick()
        assertEquals(View.VISIBLE, ball.floatBallVisibility)
        assertEquals(View.GONE, ball.edgeBarVisibility)

        // Finishing and destroying the cashier must remove the ball from its window manager.
        cashier.get().finish()
        cashier.pause().stop().destroy()
        assertTrue(balls(cashier.get()).isEmpty())
    }

    @Test
    fun draggedBallStaysOnScreenAndSnapsToTheNearestSide() {
        val cashier = openCashier()
        val ball = balls(cashier.get()).single()
        // Runs pending main-looper work, so the ball has a width and settled layout params before
        // it is dragged.
        shadowOf(Looper.getMainLooper()).idle()
        val screenWidth = DeviceUtils.getScreenWidth(cashier.get())
        // y stays fixed for every touch, 10 px below the ball's top, so only x moves.
        val y = (ball.layoutParams as WindowManager.LayoutParams).y + 10f

        fun touch(action: Int, x: Float) {
            val now = SystemClock.uptimeMillis()
            val event = MotionEvent.obtain(now, now, action, x, y, 0)
            event.setLocation(x, y)
            ball.dispatchTouchEvent(event)
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 10f)
        touch(MotionEvent.ACTION_MOVE, 200f)
        // Dragging far past the right edge must clamp x. For example, with a screen width of 1080
        // and a ball width of 120, x must be 960, not a value beyond the screen.
        touch(MotionEvent.ACTION_MOVE, screenWidth * 3f)
        val params = ball.layoutParams as WindowManager.LayoutParams
        assertEquals(screenWidth - ball.width, params.x)
        // Releasing at the right edge keeps the ball there.
        touch(MotionEvent.ACTION_UP, screenWidth * 3f)
        assertEquals(screenWidth - ball.width, (ball.layoutParams as WindowManager.LayoutParams).x)

        touch(MotionEvent.ACTION_DOWN, 500f)
        touch(MotionEvent.ACTION_MOVE, 300f)
        // The drag moves the ball left by 0.7 of the screen width, which leaves its x at 0.3 width
        // minus the ball width. That is left of the middle, so on release it must snap to x 0.
        // With the numbers above, that is 324 - 120 = 204, which snaps to 0.
        touch(MotionEvent.ACTION_MOVE, 500f - screenWidth * 0.7f)
        touch(MotionEvent.ACTION_UP, 500f - screenWidth * 0.7f)
        assertEquals(0, (ball.layoutParams as WindowManager.LayoutParams).x)
        // Dragging must not close the cashier.
        assertFalse(cashier.get().isFinishing)
    }
}
