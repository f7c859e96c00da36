package ru.rustore.sdk.pay.internal

/**
 * Coupons and bonuses may each be absent. The time window is always present.
 */
internal data class DiscountDto(
    val coupons: CouponsListDto?,
    val bonuses: BonusesDto?,
    val info: TimeWindowDto
)
