package ru.rustore.sdk.pay.internal

/** A coupon as its row shows it. */
internal data class Coupon2(
    val id: String,
    val nominal: String,
    val interval: String,
    val isSelected: Boolean,
    val segment: SdkPayCouponColor,
)
