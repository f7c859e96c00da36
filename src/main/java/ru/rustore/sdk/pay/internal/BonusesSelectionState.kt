package ru.rustore.sdk.pay.internal

/** The bonuses' switch on the coupon screen. */
internal sealed interface BonusesSelectionState {

    /** Bonuses neither withdrawn nor accrued. */
    sealed interface IdleState : BonusesSelectionState

    object WithdrawalState : BonusesSelectionState

    object AccrualState : BonusesSelectionState

    /** The purchase has no bonuses. */
    object EmptyState : BonusesSelectionState
}
