package ru.rustore.sdk.pay.internal

/** A coupon's validity, dates as raw strings. */
internal data class CouponIntervalDto(
    val startDate: String,
    val endDate: String,
)
