/*
 * Checks that the current discount permits the parts a selection wants to change. It throws
 * RuStorePaymentCommonException on the first failed check and otherwise returns without effect.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class DiscountSelectionValidator(
    private val discountSource: DiscountSource,
    private val selectionParams: DiscountSelectionParams,
) : () -> Unit {
    override operator fun invoke() {
        // A missing discount value fails the whole check before either part is examined.
        val discount = discountSource.discountRepository.discount.value
            ?: throw RuStorePaymentException.RuStorePaymentCommonException("Discount not available")

        // Null selectedCoupons means coupons are not being changed, so their state is not checked.
        // Otherwise, selection or cancellation must be available.
        if (selectionParams.selectedCoupons != null) {
            if (discount.coupons !is CouponSelectionState.SelectionAvailable && discount.coupons !is CouponSelectionState.CancellationAvailable) {
                throw RuStorePaymentException.RuStorePaymentCommonException("Coupons selection is unavailable")
            }
        }

        // Bonuses are checked only when a bonus state is requested; only Withdraw or Accrual
        // balances accept it.
        if (selectionParams.bonusesSelectionState != null) {
            if (discount.bonuses !is BalanceState.Withdraw && discount.bonuses !is BalanceState.Accrual) {
                throw RuStorePaymentException.RuStorePaymentCommonException("Bonuses selection is unavailable")
            }
        }
    }
}
