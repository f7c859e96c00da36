/*
 * Builds discount params from the chosen coupon and bonus operation, validates and then confirms
 * them through one discount source, and delivers the outcome on the main thread to a success or
 * error handler that is given the view state updater. The subscription goes to the caller's
 * cancelTask, and nothing is returned. The companion pushes a bonuses state now with a second
 * update after 1000 ms, and switches some idle bonus states on.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.delay
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

/**
 * Both result handlers receive this instance, and its fields are public vals.
 */
internal class DiscountSelectionInteractor(
    val updateDiscountSelectionUseCase: DiscountSource,
    val discountSelectionParamsFactory: SelectedCouponsFactory,
    val bonusesStateMapper: BonusesStateMapper,
    val analytics: Analytics
) {

    /**
     * Returns at once, and outcomes arrive only through the handlers built below.
     * currentCouponState, includeBonuses, redirectInvoiceId and purchaseId reach both handlers as
     * given, while only the error handler also gets emitError and PaymentSource.APPLICATION.
     */
    fun updateDiscountSelection(
        purchaseId: PurchaseId,
        redirectInvoiceId: InvoiceId?,
        bonusOperationType: BonusOperationType,
        discountSelectionState: CouponListState,
        currentCouponState: CouponState,
        includeBonuses: Boolean,
        stateChangeCallback: ViewStateUpdater,
        emitError: EmitErrorFunction,
        cancelTask: AddDisposableAction,
    ) {
        // NotSelected sends an empty list and Selected sends a one-item list with its coupon id,
        // while Hidden and Progress send null, so an explicit empty selection stays distinct from
        // null.
        val selectedCouponIds = when (discountSelectionState) {
            is CouponListState.NotSelected -> emptyList()
            is CouponListState.Selected -> listOf(discountSelectionState.selectedCoupon.id)
            is CouponListState.Hidden,
            is CouponListState.Progress -> null
        }
        val params = DiscountSelectionParams(
            purchaseId = purchaseId,
            selectedCoupons = selectedCouponIds,
            bonusesSelectionState = bonusOperationType
        )
        val source = updateDiscountSelectionUseCase
        // Confirmation runs only after validation succeeds, and both use the same params. A
        // failure in either step goes to PaySheetDiscountErrorHandler.
        val value = Single
            .from(DiscountSelectionValidator(source, params))
            .flatMap(PurchaseConfirmAction(source, params))
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = DiscountSelectionSuccessHandler(
                    stateChangeCallback,
                    currentCouponState,
                    this,
                    includeBonuses,
                    redirectInvoiceId,
                    purchaseId,
                ),
                onError = PaySheetDiscountErrorHandler(
                    stateChangeCallback,
                    currentCouponState,
                    this,
                    includeBonuses,
                    PaymentSource.APPLICATION,
                    redirectInvoiceId,
                    purchaseId,
                    emitError,
                ),
            )
        // The disposable from subscribe is registered with cancelTask, and this method keeps no
        // reference to it.
        cancelTask(value)
    }

    /**
     * toSelectedState rebuilds only Active, Pending and Done, setting includeBonuses and
     * bonusSwitch to true and keeping creditsModel. For example, Pending(false, false, m) becomes
     * Pending(true, true, m), while Waiting, Ready and the non-idle states come back as the same
     * instance.
     */
    companion object {
        // Applies the bonuses state right away and hands the previous state to the observers after a delay.
        fun updateWithDelay(
            bonusesSelectionState: CouponState,
            stateHolder: BonusesSelectionState,
            stateChangeCallback: ViewStateUpdater,
            cancelTask: AddDisposableAction
        ) {
            // Loaded and Selected states are copied with stateHolder as their bonuses selection,
            // and Idle and Error states go out as they are.
            val state = when (bonusesSelectionState) {
                is CouponState.CouponStateLoaded -> bonusesSelectionState.copy(bonusesSelectionState = stateHolder)
                is CouponState.CouponStateSelected -> bonusesSelectionState.copy(bonusesSelectionState = stateHolder)
                is CouponState.CouponStateIdle,
                is CouponState.CouponStateError -> bonusesSelectionState
            }
            // The new state is pushed synchronously, before the timer starts.
            stateChangeCallback(state)
            // Both delayed observers are built with the original bonusesSelectionState, not the
            // copy pushed above, and run on the main thread after 1000 ms.
            Single
                .from(UnitValueSource)
                .delay(1000L)
                .observeOn(Dispatchers.main)
                .subscribe(
                    onSuccess = StateSuccessObserver(stateChangeCallback, bonusesSelectionState),
                    onError = StateErrorObserver(stateChangeCallback, bonusesSelectionState)
                )
                .let(cancelTask::invoke)
        }

        // Switches the idle states on; every other state is returned unchanged.
        fun toSelectedState(state: BonusesSelectionState): BonusesSelectionState = when (state) {
            is BonusesSelectionState.IdleState.Active -> BonusesSelectionState.IdleState.Active(
                includeBonuses = true,
                bonusSwitch = true,
                creditsModel = state.creditsModel
            )
            is BonusesSelectionState.IdleState.Pending -> BonusesSelectionState.IdleState.Pending(
                includeBonuses = true,
                bonusSwitch = true,
                creditsModel = state.creditsModel
            )
            is BonusesSelectionState.IdleState.Done -> BonusesSelectionState.IdleState.Done(
                includeBonuses = true,
                bonusSwitch = true,
                creditsModel = state.creditsModel
            )
            is BonusesSelectionState.IdleState.Waiting,
            is BonusesSelectionState.IdleState.Ready,
            is BonusesSelectionState.WithdrawalState,
            is BonusesSelectionState.AccrualState,
            is BonusesSelectionState.EmptyState -> state
        }
    }
}
