package ru.rustore.sdk.pay.internal

/** The bonuses' switch as the server's balance state gives it: on while they are withdrawn. */
internal object BonusesStateMapper : (BalanceState) -> BonusesSelectionState {
    override fun invoke(balance: BalanceState): BonusesSelectionState = when (balance) {
        is BalanceState.Withdraw -> BonusesSelectionState.WithdrawalState
        is BalanceState.Accrual -> BonusesSelectionState.AccrualState
        is BalanceState.WithdrawLocked, is BalanceState.AccrualLocked, BalanceState.Empty -> BonusesSelectionState.EmptyState
    }
}
