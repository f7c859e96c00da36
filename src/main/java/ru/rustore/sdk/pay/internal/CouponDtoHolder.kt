/*
 * Holds the coupon DTO deserializer so it can be passed as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class CouponDtoHolder(
    val couponDtoDeserializer: CouponDtoDeserializer
)
