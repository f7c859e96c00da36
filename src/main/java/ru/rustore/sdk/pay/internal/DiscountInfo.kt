package ru.rustore.sdk.pay.internal

/**
 * Which discount blocks the pay sheet shows, and how many coupons it can offer.
 */
internal data class DiscountInfo(
    val showDiscountAmount: Boolean,
    val showDiscountsBlock: Boolean,
    val showCouponsBlock: Boolean,
    val couponsAvailableCount: Int,
    val couponsLockedCount: Int,
)
