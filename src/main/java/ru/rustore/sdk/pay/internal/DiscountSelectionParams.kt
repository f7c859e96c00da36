/*
 * Carries a purchase id with a nullable list of selected coupons and a nullable bonus operation
 * state.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal data class DiscountSelectionParams(
    val purchaseId: PurchaseId,
    val selectedCoupons: List<String>?,
    val bonusesSelectionState: BonusOperationType?
)
