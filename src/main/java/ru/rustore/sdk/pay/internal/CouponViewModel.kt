/*
 * Drives the coupon screen from the purchase cached when the view model is built. The state starts
 * idle. On the main dispatcher it becomes loaded with each non-null discount the discount
 * repository publishes. A first discount request that changes no selection is sent at once, and
 * its failure turns the state into an error. Toggling bonuses hands the current loaded state to
 * the discount selection interactor, with callbacks bound to this view model. Every subscription
 * goes into disposables, which onCleared disposes.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.observeOn
import ru.rustore.sdk.reactive.observable.subscribe
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.PublishSubject

/**
 * The coupon screen of the purchase the sheet is paying: its state follows each discount the
 * server computes; a tapped coupon goes through [ChangeCouponStatusReference].
 */
internal class CouponViewModel : ViewModel() {

    /**
     * Requires PaymentComponent.instance to be set before this view model is built; the !! throws
     * a NullPointerException otherwise.
     */
    val holder: PaymentComponent = PaymentComponent.instance!!
    val state = MutableStateSubject<CouponState>(CouponState.CouponStateIdle)
    val errors = PublishSubject<DiscountError>()
    val disposables = mutableListOf<Disposable>()

    init {
        // With no cached purchase nothing is subscribed or requested, so the state stays idle.
        val purchase = holder.purchaseRepository.value.cachedDataSource.productPurchase
        if (purchase != null) {
            val discountRepository = holder.discountRepository.value
            disposables += discountRepository.discount.observe()
                .observeOn(Dispatchers.main)
                .subscribe(onNext = { discount ->
                    if (discount != null) {
                        // The repository starts with null, and a null discount is skipped, so the
                        // screen keeps its last state. Only CouponStateLoaded is built here,
                        // always with isUpdating false.
                        state.value = CouponState.CouponStateLoaded(purchase, listState(discount.coupons), BonusesStateMapper(discount.bonuses), false)
                    }
                })
            // the discount as it stands: a request that changes no selection
            disposables += Single.from { }
                .flatMap(PurchaseConfirmAction(DiscountSource(discountRepository), DiscountSelectionParams(purchase.purchaseId, null, null)))
                .observeOn(Dispatchers.main)
                .subscribe(onError = ::handleProductPurchaseError)
        }
    }

    /** The bonuses' switch: withdraws the bonuses while they accrue, and back, through the server. */
    fun toggleBonuses() {
        // Selected, idle and error states return early, so the toggle works only on a loaded
        // screen.
        val current = state.value as? CouponState.CouponStateLoaded ?: return
        // While bonuses accrue, the toggle asks for WITHDRAWAL with includeBonuses true; otherwise
        // it asks for ACCRUAL with includeBonuses false.
        val withdraw = current.bonusesSelectionState is BonusesSelectionState.AccrualState
        holder.discountSelectionInteractor.value.updateDiscountSelection(
            purchaseId = current.purchase.purchaseId,
            redirectInvoiceId = current.purchase.invoiceId,
            bonusOperationType = if (withdraw) BonusOperationType.WITHDRAWAL else BonusOperationType.ACCRUAL,
            discountSelectionState = current.couponListState,
            currentCouponState = current,
            includeBonuses = withdraw,
            stateChangeCallback = ViewStateUpdater(this),
            emitError = EmitErrorFunction(this),
            cancelTask = AddDisposableAction(this),
        )
    }

    /** A failed request for the purchase's discount: the screen shows the error. */
    fun handleProductPurchaseError(error: Throwable) {
        state.value = CouponState.CouponStateError(error)
    }

    /**
     * Example: SelectionUnavailable with three coupons becomes NotSelected(true, true, those
     * three). In both cancellation states the shown coupon is the one in all whose id matches the
     * first selected coupon. Both first calls throw NoSuchElementException when selectedCoupons is
     * empty or no id matches.
     */
    private fun listState(coupons: CouponSelectionState): CouponListState = when (coupons) {
        CouponSelectionState.NoSelection -> CouponListState.Hidden
        is CouponSelectionState.SelectionAvailable -> CouponListState.NotSelected(true, false, coupons.all)
        is CouponSelectionState.SelectionUnavailable -> CouponListState.NotSelected(true, true, coupons.all)
        is CouponSelectionState.CancellationAvailable ->
            CouponListState.Selected(true, false, coupons.all.first { it.id == coupons.selectedCoupons.first().id }, coupons.all)
        is CouponSelectionState.CancellationUnavailable ->
            CouponListState.Selected(true, true, coupons.all.first { it.id == coupons.selectedCoupons.first().id }, coupons.all)
    }

    override fun onCleared() {
        // Disposing and then clearing leaves no subscription running after the view model is
        // cleared, and no stale entries in the list.
        disposables.forEach { it.dispose() }
        disposables.clear()
    }
}
