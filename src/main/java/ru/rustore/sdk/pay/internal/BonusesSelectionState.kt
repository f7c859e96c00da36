package ru.rustore.sdk.pay.internal

/** The bonuses' switch on the coupon screen. */
internal sealed interface BonusesSelectionState {

    /** Bonuses neither withdrawn nor accrued. */
    sealed interface IdleState : BonusesSelectionState {

        data class Active(val includeBonuses: Boolean, val bonusSwitch: Boolean, val creditsModel: BalanceState) : IdleState

        data class Pending(val includeBonuses: Boolean, val bonusSwitch: Boolean, val creditsModel: BalanceState) : IdleState

        data class Done(val includeBonuses: Boolean, val bonusSwitch: Boolean, val creditsModel: BalanceState) : IdleState

        object Waiting : IdleState

        object Ready : IdleState
    }

    object WithdrawalState : BonusesSelectionState

    object AccrualState : BonusesSelectionState

    /** The purchase has no bonuses. */
    object EmptyState : BonusesSelectionState
}
