package ru.rustore.sdk.pay.internal

/**
 * The coupon DTO deserializer CouponDtoHolder holds; none of its members is called.
 */
internal class CouponDtoDeserializer
