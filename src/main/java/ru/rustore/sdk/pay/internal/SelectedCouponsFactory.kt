/*
 * Builds DiscountSelectionParams for a purchase from the chosen coupon list and the current bonus
 * selection state. That state is reduced to a bonus operation type, or to null.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal object SelectedCouponsFactory {

    fun create(
        purchaseId: PurchaseId,
        targetSelectedCoupons: List<String>,
        currentBonusesState: BonusesSelectionState
    ): DiscountSelectionParams {
        // Withdrawal and accrual map to the matching operation, while idle and empty both give
        // null. Because this is a when expression with no else, every state must be listed, so a
        // new state subtype needs its own branch here.
        val requiredBonusOperation = when (currentBonusesState) {
            is BonusesSelectionState.WithdrawalState -> BonusOperationType.WITHDRAWAL
            is BonusesSelectionState.AccrualState -> BonusOperationType.ACCRUAL
            is BonusesSelectionState.IdleState, is BonusesSelectionState.EmptyState -> null
        }

        return DiscountSelectionParams(
            purchaseId = purchaseId,
            selectedCoupons = targetSelectedCoupons,
            bonusesSelectionState = requiredBonusOperation
        )
    }

}
