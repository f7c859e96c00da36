/*
 * Handles a tap on a coupon. A coupon that is already selected goes to the discount selection
 * reducer's handleState. For any other coupon, in the loaded or selected coupon state, the handler
 * first stops when the list is in progress, the state is updating, or the list is locked.
 * Otherwise it moves the list to Progress and builds a selection parameter holding just that
 * coupon. It validates that parameter and then confirms it, observing the result on the main
 * dispatcher. Every subscription started here, including any made through handleState, is added to
 * the view model's disposables.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.internal.CouponState.CouponStateLoaded
import ru.rustore.sdk.pay.internal.CouponState.CouponStateSelected
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

internal class ChangeCouponStatusReference(
    private val viewModel: CouponViewModel,
) : (Coupon2) -> Unit {

    override fun invoke(coupon: Coupon2) {
        with(viewModel.holder) {
            // Reads the reducer and the current view state once, so every branch below works on
            // this snapshot.
            val (refExecutor, loggerExecutor) = discountSelectionReducer.value to viewModel.state.value

            // One error emitter and one state setter are shared by the handleState path and both
            // request branches.
            val executor = EmitErrorFunction(viewModel)
            val viewStateUpdater = ViewStateUpdater(viewModel)
			
            // For a selected coupon the reducer decides what happens with the current state, and
            // no request is built here.
            if (coupon.isSelected) {
                refExecutor.handleState(
                    state = loggerExecutor,
                    setState = viewStateUpdater,
                    emitDiscountError = executor,
                    addDisposable = { viewModel.disposables.add(it) }
                )
                return
            }
			
            // Only the loaded and selected states can start a request; any other state reaches the
            // empty else branch and nothing happens.
            when(loggerExecutor) {
                is CouponStateLoaded -> {
                    val couponListState = loggerExecutor.couponListState
                    // A request is already in flight, so this tap is ignored without emitting
                    // anything.
                    if (couponListState is CouponListState.Progress) {
                        return
                    }
                    // While the state is updating, no request starts and DiscountErrorNone is
                    // emitted instead.
                    if (loggerExecutor.isUpdating) {
						executor(DiscountErrorNone)
                        return
                    }

                    // True when the tap must be refused. NotSelected and Selected use their locked
                    // flag, Hidden gives false, and Progress gives true, although the earlier
                    // return already excludes Progress.
                    val shouldBeUnlocked = when(couponListState) {
                        is CouponListState.Hidden -> false
                        is CouponListState.NotSelected -> couponListState.locked
                        is CouponListState.Progress -> true
                        is CouponListState.Selected -> couponListState.locked
                    }

                    // A locked list also emits DiscountErrorNone and starts no request.
                    if (shouldBeUnlocked) {
						executor(DiscountErrorNone)
                        return
                    }

                    // The list moves to Progress before the request and keeps its visibility, so a
                    // second tap hits the Progress return instead of starting a parallel request.
                    viewStateUpdater(loggerExecutor.copy(couponListState = CouponListState.Progress(couponListState.isListVisible())))
					
					val purchase = loggerExecutor.purchase
                    val (purchaseId, invoiceId, couponId) = Triple(
                        purchase.purchaseId,
                        purchase.invoiceId,
                        coupon.id
                    )
                    // The failure handler gets the state as it was before Progress was set, along
                    // with the setter, emitter, reducer, invoice id and CouponSelectionError.
                    val callback = PaymentErrorCallback(
                        PaymentFailureHandler(
                            viewStateUpdater,
                            loggerExecutor,
                            executor,
                            refExecutor,
                            invoiceId,
                            CouponSelectionError
                        )
                    )

                    val selectedCoupons = listOf(couponId)
                    val discountDetails = loggerExecutor.bonusesSelectionState

                    // The selection holds only the tapped coupon; the current bonuses selection
                    // travels with it inside the parameter built by the factory.
                    val param = refExecutor.selectedCouponsFactory.create(purchaseId, selectedCoupons, discountDetails)

                    // Validation runs first, then PurchaseConfirmAction runs with the same
                    // repository and parameter; callbacks run on the main dispatcher because they
                    // update view state.
                    refExecutor.updateDiscountSelectionUseCase
                        .let { repository ->
                            Single.from(DiscountSelectionValidator(repository, param))
                                .flatMap(PurchaseConfirmAction(repository, param))
                        }
                        .observeOn(Dispatchers.main)
                        .subscribe(
                            callback,
                            CouponSelectedAnalytics(refExecutor, couponId, PaymentSource.APPLICATION, invoiceId)
                        ).let {
                            // Tracked so the request is disposed together with the view model's
                            // other subscriptions.
                            viewModel.disposables.add(it)
                        }
                }

                is CouponStateSelected -> {
                    // Same guards and request as the loaded branch. The difference is that the
                    // purchase comes from productPurchase and the payment source is resolved from
                    // its product type instead of the fixed APPLICATION source.
                    val couponListState = loggerExecutor.couponListState

                    if (couponListState is CouponListState.Progress) {
                        return
                    }

                    // Resolved before the guards; the same source is given to both the error
                    // handler and the analytics for this invoice.
                    val innerLog = PaymentSourceResolver.resolve(loggerExecutor.productPurchase.productType)

                    if (loggerExecutor.isUpdating) {
						executor(DiscountErrorNone)
                        return
                    }

                    val shouldBeUnlocked = when(couponListState) {
                        is CouponListState.Hidden -> false
                        is CouponListState.NotSelected -> couponListState.locked
                        is CouponListState.Progress -> true
                        is CouponListState.Selected -> couponListState.locked
                    }

                    if (shouldBeUnlocked) {
						executor(DiscountErrorNone)
                        return
                    }

                    viewStateUpdater(loggerExecutor.copy(couponListState = CouponListState.Progress(couponListState.isListVisible())))
					
					val purchase = loggerExecutor.productPurchase
                    val (purchaseId, invoiceId, couponId) = Triple(
                        purchase.purchaseId,
                        purchase.invoiceId,
                        coupon.id
                    )
                    // Unlike the loaded branch, this handler also receives the resolved payment
                    // source.
                    val callback = PaymentErrorCallback(
                        SelectedPaymentErrorHandler(
                            viewStateUpdater = viewStateUpdater,
                            executor = loggerExecutor,
                            executor2 = executor,
                            viewEventEmitter = refExecutor,
                            info = innerLog,
                            invoiceId = invoiceId,
                            failure = CouponSelectionError
                        )
                    )

                    val selectedCoupons = listOf(couponId)
                    val discountDetails = loggerExecutor.bonusesSelectionState

                    val param = refExecutor.selectedCouponsFactory.create(purchaseId, selectedCoupons, discountDetails)

                    val repository = refExecutor.updateDiscountSelectionUseCase
                    
                    Single.from(DiscountSelectionValidator(repository, param))
                        .flatMap(PurchaseConfirmAction(repository, param))
                        .observeOn(Dispatchers.main)
                        .subscribe(
                            callback,
                            CouponSelectedAnalytics(refExecutor, couponId, innerLog, invoiceId)
                        ).let {
                            viewModel.disposables.add(it)
                        }
                }

                else -> {}
            }
            return
        }
    }
}
