package ru.rustore.sdk.pay.internal

/** Coupon segments. */
internal class SegmentMapper
