package ru.rustore.sdk.pay.internal

/** The coupon's colour group. */
internal enum class CouponSegment { A, B, C, D, E, F, G, H, Z }
