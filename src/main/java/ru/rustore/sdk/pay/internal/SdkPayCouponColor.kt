package ru.rustore.sdk.pay.internal

/** The colour a coupon row's icon takes. */
internal enum class SdkPayCouponColor { PURPLE, VIOLET, RASPBERRY_PINK, GREEN, RUB, RUB_FREE, PERCENT, PERCENT_FREE, CONTENT }
