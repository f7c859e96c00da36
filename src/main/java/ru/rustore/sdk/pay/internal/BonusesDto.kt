/*
 * Immutable data record of bonus figures as Int values, a text state and an optional lockReason.
 */
package ru.rustore.sdk.pay.internal

internal data class BonusesDto(
    val availableBonuses: Int,
    val state: String,
    val lockReason: String?,
    val accrualAmount: Int,
    val withdrawAmount: Int,
    val availableForWithdrawal: Int
)
