/*
 * Drives removal of the selected coupon and toggles the visibility of the coupon list. When the
 * list is Selected and neither locked nor updating, handleState shows a Progress list. It then
 * builds params asking for no coupons, runs DiscountSelectionValidator and then
 * PurchaseConfirmAction through the discount source, and sends the outcome on the main dispatcher
 * to an error callback or to CouponDeselectHandler. The caller supplies setState, error emission
 * and disposable registration, so the reducer keeps no state of its own. A locked or updating
 * state only emits DiscountErrorNone.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

internal class DiscountSelectionReducer(
    val updateDiscountSelectionUseCase: DiscountSource,
    val selectedCouponsFactory: SelectedCouponsFactory,
    val analytics: Analytics,
) {
    companion object {

        /**
         * Flips listVisible for Selected and NotSelected, keeping locked, the coupons and the
         * selected coupon; for example, Selected(true, ...) becomes Selected(false, ...). Progress
         * and Hidden come back unchanged.
         */
        fun toggleExpanded(k: CouponListState): CouponListState {
            return when (k) {
                is CouponListState.Selected -> {
                    val listVisible = !k.listVisible
                    CouponListState.Selected(listVisible, k.locked, k.selectedCoupon, k.coupons)
                }
                is CouponListState.NotSelected -> {
                    val listVisible = !k.listVisible
                    CouponListState.NotSelected(listVisible, k.locked, k.coupons)
                }
                is CouponListState.Progress -> k
                is CouponListState.Hidden -> k
            }
        }
    }

    /**
     * Acts only when the coupon list is Selected. Progress, Hidden and NotSelected lists, and any
     * coupon state other than CouponStateLoaded or CouponStateSelected, return without any call.
     */
    fun handleState(
        state: CouponState,
        setState: (CouponState) -> Unit,
        emitDiscountError: (DiscountError) -> Unit,
        addDisposable: (Disposable) -> Unit,
    ) {
        when (val selectionState = state) {
            is CouponState.CouponStateLoaded -> {
                when (val listState = selectionState.couponListState) {
                    is CouponListState.Selected -> {
                        // A locked list or a state with isUpdating set sends no request and goes
                        // to the else branch instead.
                        if (!listState.locked && !selectionState.isUpdating) {
                            // Show progress while the coupon is being deselected
                            setState(selectionState.copy(couponListState = CouponListState.Progress(listState.listVisible)))
                            val purchase = selectionState.purchase
                            val invoiceId = purchase.invoiceId
                            // Read from the Selected list state and handed to
                            // CouponDeselectHandler, which runs once the request succeeds.
                            val selectedCouponId = listState.selectedCoupon.id
                            // Built with selectionState as it was before Progress was set,
                            // together with CouponUnselectError as the error kind.
                            val onError = PaymentFailureHandler(
                                setState,
                                selectionState,
                                emitDiscountError,
                                this,
                                invoiceId,
                                CouponUnselectError,
                            )
                            val purchaseId = purchase.purchaseId
                            // In this branch the product type is always APPLICATION, while the
                            // CouponStateSelected branch resolves it from the product purchase.
                            val productType = PaymentSource.APPLICATION
                            val bonusesSelection = selectionState.bonusesSelectionState
                            // An empty targetSelectedCoupons list requests a selection with no
                            // coupons. The current bonuses state is passed through unchanged.
                            val params = selectedCouponsFactory.create(
                                purchaseId = purchaseId,
                                targetSelectedCoupons = emptyList(),
                                currentBonusesState = bonusesSelection,
                            )
                            // The validator runs first, then PurchaseConfirmAction via flatMap
                            // with the same params. observeOn switches to the main dispatcher
                            // before either callback runs. The subscription goes to addDisposable
                            // so its owner can dispose it.
                            addDisposable(
                                Single.from(
                                    DiscountSelectionValidator(
                                        updateDiscountSelectionUseCase,
                                        params,
                                    ),
                                )
                                    .flatMap(
                                        PurchaseConfirmAction(
                                            updateDiscountSelectionUseCase,
                                            params,
                                        ),
                                    )
                                    .observeOn(Dispatchers.main)
                                    .subscribe(
                                        PaymentErrorCallback(onError),
                                        CouponDeselectHandler(
                                            this,
                                            selectedCouponId,
                                            productType,
                                            invoiceId,
                                        ),
                                    ),
                            )
                        } else {
                            // Emits DiscountErrorNone for a locked or updating list rather than
                            // staying silent.
                            emitDiscountError(DiscountErrorNone)
                        }
                    }
                    is CouponListState.Progress -> return
                    is CouponListState.Hidden -> return
                    is CouponListState.NotSelected -> return
                }
            }
            is CouponState.CouponStateSelected -> {
                // Same flow as the loaded branch, but the data comes from productPurchase.
                when (val selectionListState = selectionState.couponListState) {
                    is CouponListState.Selected -> {
                        // Resolved before the guard from the purchase's productType; it is used by
                        // both the error handler and the deselect handler.
                        val productType = PaymentSourceResolver.resolve(selectionState.productPurchase.productType)
                        if (!selectionListState.locked && !selectionState.isUpdating) {
                            // Show progress while the coupon is being deselected
                            setState(selectionState.copy(couponListState = CouponListState.Progress(selectionListState.listVisible)))
                            // Unlike PaymentFailureHandler, this handler also receives the
                            // resolved productType.
                            val onError = SelectedPaymentErrorHandler(
                                setState,
                                selectionState,
                                emitDiscountError,
                                this,
                                productType,
                                selectionState.productPurchase.invoiceId,
                                CouponUnselectError,
                            )
                            val selectedCouponId = selectionListState.selectedCoupon.id
                            val purchase = selectionState.productPurchase
                            // The purchase id becomes the factory's purchaseId, and invoiceId goes
                            // to both handlers.
                            val orderId = purchase.purchaseId
                            val invoiceId = purchase.invoiceId
                            val bonusesSelection = selectionState.bonusesSelectionState
                            val params = selectedCouponsFactory.create(
                                purchaseId = orderId,
                                targetSelectedCoupons = emptyList(),
                                currentBonusesState = bonusesSelection,
                            )
                            addDisposable(
                                Single.from(
                                    DiscountSelectionValidator(
                                        updateDiscountSelectionUseCase,
                                        params,
                                    ),
                                )
                                    .flatMap(
                                        PurchaseConfirmAction(
                                            updateDiscountSelectionUseCase,
                                            params,
                                        ),
                                    )
                                    .observeOn(Dispatchers.main)
                                    .subscribe(
                                        PaymentErrorCallback(onError),
                                        CouponDeselectHandler(
                                            this,
                                            selectedCouponId,
                                            productType,
                                            invoiceId,
                                        ),
                                    ),
                            )
                        } else {
                            // Emits DiscountErrorNone when the list is locked or the state is
                            // updating.
                            emitDiscountError(DiscountErrorNone)
                        }
                    }
                    is CouponListState.Progress -> return
                    is CouponListState.Hidden -> return
                    is CouponListState.NotSelected -> return
                }
            }
            else -> Unit
        }
    }
}
