/*
 * Opens the pay sheet's coupon screen through the example host's commands. It checks that toggling
 * coupons or bonuses changes the amount the payment server computes, and that a refusal or an
 * answer failing its signature check leaves the screen's state alone. openCoupons buys gem_1 under
 * a given order id, pumps until payment methods are listed, taps the coupons entry and returns the
 * current activity. Tests take the purchase id from PaymentComponent's cached purchase and read
 * amountToPay from the server's record of it. Each test uses its own order id.
 */
package ru.rustore.sdk.pay.internal

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView

/**
 * Job E4: the pay sheet's coupon screen, from the example host's commands, against the RuStore
 * payment server's stand-in, which prices the purchase with the coupons selected.
 */
@RunWith(RobolectricTestRunner::class)
class CouponTest : RuStoreHostTest() {

    /** Buys [orderId]'s gem and opens the sheet's coupon screen. */
    private fun openCoupons(orderId: String): Activity {
        host.run("buy gem_1 $orderId")
        // pumpUntil returns false on timeout, and the collected lines go into the error message.
        if (!host.pumpUntil { (host.currentActivity()?.findViewById<RecyclerView>(R.id.payment_methods)?.childCount ?: 0) > 0 }) throw AssertionError("no pay sheet: $lines")
        host.run("tap sdk_pay_coupons")
        // Each tap is followed by pump(1000) so the request and the screen update can finish
        // before anything is checked.
        host.pump(1000)
        return host.currentActivity()!!
    }

    @Test
    fun selectingAndDeselectingACouponChangesThePriceTheServerComputes() {
        val sheet = openCoupons("o3")
        // The screen command writes the view tree into lines, which are then searched for both
        // coupon titles.
        host.run("screen")
        assertTrue(lines.toString(), lines.any { "text='10% off'" in it } && lines.any { "text='25% off'" in it })

        // The id from the SDK's cache names the same purchase on the server, so the server's
        // computed amount can be read back.
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        val purchase = host.rustore.purchase(purchaseId.value)!!
        // the screen opened on the price without coupons
        assertEquals(9900L, purchase.getLong("amountToPay"))

        host.run("tap sdk_pay_coupon_item_switch")
        host.pump(1000)
        // 8910 is 9900 less 10%.
        assertEquals(8910L, purchase.getLong("amountToPay"))
        val switch = sheet.findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch)
        assertTrue(switch.checked)

        // A second tap deselects the coupon, and the amount returns to 9900.
        host.run("tap sdk_pay_coupon_item_switch")
        host.pump(1000)
        assertEquals(9900L, purchase.getLong("amountToPay"))
        assertEquals(false, sheet.findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch).checked)
    }

    @Test
    fun togglingBonusesChangesThePriceTheServerComputes() {
        val sheet = openCoupons("o5")
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        val purchase = host.rustore.purchase(purchaseId.value)!!

        // the stand-in's balance of 3000 pays part of the 9900
        host.run("tap sdk_pay_bonuses_switch")
        host.pump(1000)
        // 9900 minus the 3000 balance leaves 6900; turning the switch off restores 9900.
        assertEquals(6900L, purchase.getLong("amountToPay"))
        assertTrue(sheet.findViewById<SdkPaySwitchView>(R.id.sdk_pay_bonuses_switch).checked)

        host.run("tap sdk_pay_bonuses_switch")
        host.pump(1000)
        assertEquals(9900L, purchase.getLong("amountToPay"))
        assertFalse(sheet.findViewById<SdkPaySwitchView>(R.id.sdk_pay_bonuses_switch).checked)
    }

    @Test
    fun bonusesTheServerRefusesShowTheirSnackbarAndLeaveThePrice() {
        val sheet = openCoupons("o6")
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        // paid meanwhile: the server keeps the purchase's discount as it was
        host.rustore.markPurchasePaid(purchaseId.value)
        // After the purchase is paid, the bonuses request is refused, so the switch stays off and
        // the amount stays at 9900.
        host.run("tap sdk_pay_bonuses_switch")
        host.pump(1000)

        host.run("screen")
        assertTrue(lines.toString(), lines.any { "text='The bonuses could not be applied'" in it })
        assertFalse(sheet.findViewById<SdkPaySwitchView>(R.id.sdk_pay_bonuses_switch).checked)
        assertEquals(9900L, host.rustore.purchase(purchaseId.value)!!.getLong("amountToPay"))
    }

    @Test
    fun couponsTheServerRefusesShowTheirSnackbarAndLeaveTheSelection() {
        val sheet = openCoupons("o7")
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        // A coupon is selected before the purchase is paid so that the refusals below have a
        // selection to keep.
        host.run("tap sdk_pay_coupon_item_switch")
        host.pump(1000)
        // paid meanwhile: the server keeps the purchase's discount as it was
        host.rustore.markPurchasePaid(purchaseId.value)
        val coupons = sheet.findViewById<RecyclerView>(R.id.sdk_pay_coupon_list)

        // another coupon
        coupons.getChildAt(1).findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch).performClick()
        host.pump(1000)
        host.run("screen")
        assertTrue(lines.toString(), lines.any { "text='The coupon could not be applied'" in it })

        // the selected one
        coupons.getChildAt(0).findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch).performClick()
        host.pump(1000)
        host.run("screen")
        assertTrue(lines.toString(), lines.any { "text='The coupon could not be removed'" in it })
        assertTrue(coupons.getChildAt(0).findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch).checked)
        assertEquals(8910L, host.rustore.purchase(purchaseId.value)!!.getLong("amountToPay"))
    }

    @Test
    fun aDiscountAnswerThatFailsItsCheckLeavesTheScreenAsItWas() {
        val sheet = openCoupons("o4")
        // Answers from here on are signed with a key the client does not accept, so the discount
        // answer fails its check.
        host.rustore.signWithUnpublishedKey()
        host.run("tap sdk_pay_coupon_item_switch")
        host.pump(1000)

        // the list is out of its progress, with no coupon selected
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.sdk_pay_coupon_progress).visibility)
        assertFalse(sheet.findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch).checked)
    }
}
