package ru.rustore.sdk.pay.internal

/**
 * Coupons and bonuses may each be absent. The summary is always present.
 */
internal data class DiscountDto(
    val coupons: CouponsDto?,
    val bonuses: BonusesDto?,
    val summary: DiscountSummaryDto
)
