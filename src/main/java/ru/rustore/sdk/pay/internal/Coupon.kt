package ru.rustore.sdk.pay.internal

import java.util.Date

/**
 * A coupon the user can apply to the purchase.
 */
internal data class Coupon(
    val id: String,
    val discountPercent: Long,
    val couponValidFrom: Date,
    val couponValidTo: Date,
    val resolutionState: CouponResolutionState,
    val description: String,
    val segment: CouponSegment,
)
