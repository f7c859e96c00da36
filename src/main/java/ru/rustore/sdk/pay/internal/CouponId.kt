/*
 * Wraps a coupon id String so it has its own type, distinct from a plain String.
 */
package ru.rustore.sdk.pay.internal

@JvmInline
internal value class CouponId(val value: String)
