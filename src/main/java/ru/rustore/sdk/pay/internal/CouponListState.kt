/*
 * Models the coupon list. Hidden never shows it; the other states carry their own visibility flag.
 * NotSelected and Selected also carry a locked flag and the coupons, and Selected also holds the
 * chosen coupon.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface CouponListState {

    fun isListVisible(): Boolean

    object Hidden : CouponListState {

        override fun isListVisible(): Boolean = false
    }

    data class Progress(val listVisible: Boolean) : CouponListState {

        override fun isListVisible(): Boolean = listVisible
    }

    data class NotSelected(val listVisible: Boolean, val locked: Boolean, val coupons: List<Coupon>) : CouponListState {

        override fun isListVisible(): Boolean = listVisible
    }

    data class Selected(val listVisible: Boolean, val locked: Boolean, val selectedCoupon: Coupon, val coupons: List<Coupon>) : CouponListState {

        override fun isListVisible(): Boolean = listVisible
    }
}
