/*
 * Groups the coupon selection, bonus balance state and discount info into one value.
 */
package ru.rustore.sdk.pay.internal

internal data class Discount(
    val coupons: CouponSelectionState,
    val bonuses: BalanceState,
    val info: DiscountInfo
)
