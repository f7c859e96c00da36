/*
 * Holds the fields of one coupon, and resolution is the only field that may be null.
 */
package ru.rustore.sdk.pay.internal

internal data class CouponDto(
    val id: String,
    val nominal: Long,
    val shortDescription: String,
    val couponInterval: CouponIntervalDto,
    val status: String,
    val resolution: String?,
    val segment: String
)
