package ru.rustore.sdk.pay.internal

/** The amounts the server computed for the purchase with its selected discounts. */
internal data class DiscountSummaryDto(
    val couponDiscount: Long,
    val bonusesDiscount: Long,
    val fullPrice: Long,
    val amountToPay: Long,
    val totalDiscount: Long,
)
