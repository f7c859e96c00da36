package ru.rustore.sdk.pay.internal

/** The coupons block as received; [state] is the raw availability (LOCKED / UNLOCKED). */
internal data class CouponsDto(
    val available: List<CouponDto>,
    val selected: List<SelectedCouponDto>,
    val state: String,
)
