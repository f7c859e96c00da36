/*
 * Bundles the date-time, status and segment mappers that coupon mapping uses together.
 */
package ru.rustore.sdk.pay.internal

internal class CouponMappers(
    val dateTimeMapper: DateTimeMapper,
    val statusMapper: StatusMapper,
    val segmentMapper: SegmentMapper,
)
