/*
 * Models the bonus balance as five states for the payment sheet.
 */
package ru.rustore.sdk.pay.internal

/**
 * Empty carries no data, and every other state carries totalCount and accumulateAmount, so callers
 * must match on the variant before reading counts.
 */
internal sealed interface BalanceState {

    object Empty : BalanceState

    data class Accrual(
        val totalCount: Int,
        val availableWithdrawalCount: Int,
        val accumulateAmount: Int,
    ) : BalanceState

    /**
     * The locked variants match their unlocked ones field for field, plus a BonusesLockReason.
     * Accrual instead names its second count availableWithdrawalCount.
     */
    data class AccrualLocked(
        val totalCount: Int,
        val withdrawCount: Int,
        val accumulateAmount: Int,
        val lockReason: BonusesLockReason,
    ) : BalanceState

    data class Withdraw(
        val totalCount: Int,
        val withdrawCount: Int,
        val accumulateAmount: Int,
    ) : BalanceState

    data class WithdrawLocked(
        val totalCount: Int,
        val withdrawCount: Int,
        val accumulateAmount: Int,
        val lockReason: BonusesLockReason,
    ) : BalanceState
}
