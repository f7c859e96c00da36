/*
 * The three reasons a coupon's resolution can be closed with.
 */
package ru.rustore.sdk.pay.internal

internal enum class CouponResolutionReason { USED, EXPIRED, CANCELLED }
