/*
 * A coupon's resolution: still processing, active, or closed for a CouponResolutionReason.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface CouponResolutionState {
    object Processing : CouponResolutionState
    object Active : CouponResolutionState
    data class Closed(val reason: CouponResolutionReason) : CouponResolutionState
}
