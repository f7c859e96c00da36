/*
 * Builds the purchase screen state for an SBP binding flow and reports failures to a shared result
 * channel. On construction it takes its dependencies from the global PaymentComponent and picks
 * the cached application or product purchase that matches the active purchase type. It publishes
 * that purchase through stateSubject, signals PaymentCancelled to the active purchase state
 * repository, and records the invoice for this purchase id when one is known. It then starts the
 * bind request and delivers the mapped result on the main dispatcher. handleError turns a
 * throwable into a failure outcome shaped by the current view state, and onCleared disposes the
 * bind subscription.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.asSubject

internal class PurchaseBindingViewModel(
    bindingId: String,
    private val purchaseId: PurchaseId
) : ViewModel() {

    val resultChannel: PurchaseResultChannel
    private val crashReporter: CrashReporter
    private val subscription: Disposable?

    private val stateSubject = MutableStateSubject<PurchaseViewState>(PurchaseViewState.EmptyPurchaseState)
    val stateObservable = stateSubject.asSubject()

    init {
        // Construction throws if the component has not been initialized, so this view model cannot
        // exist before the pay client is created.
        val serviceLocator = PaymentComponent.instance
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            )
        val purchaseRepository = serviceLocator.productRepositoryHolder.value.repository
        val activePurchaseRepository = serviceLocator.applicationPurchaseRepository.value
        val repository = serviceLocator.purchaseRepository.value
        val sbpBindingInteractor = serviceLocator.sbpBindingInteractor.value
        // resultChannel and crashReporter must be assigned before the when below, because its
        // error branches call handleError, which reads resultChannel.
        resultChannel = serviceLocator.resultChannel.value
        crashReporter = serviceLocator.crashReporter.value
        val paymentMethodsRepository = serviceLocator.paymentMethodsRepository.value

        // In every branch, a missing purchase is reported and passed to handleError while the
        // state is still EmptyPurchaseState, so the failure carries only this view model's
        // purchase id.
        when (val activePurchase = purchaseRepository.storage.purchase) {
            is ActivePurchaseType.ApplicationActive -> {
                val purchase = activePurchaseRepository.cachedDataSource.applicationPurchase
                if (purchase == null) {
                    RuStorePaymentException.RuStorePayInvalidActivePurchase("Application purchase is null").also {
                        crashReporter.reportCrash(it)
                        handleError(it)
                    }
                } else {
                    stateSubject.value = PurchaseViewState.ApplicationPurchaseState(purchase)
                }
            }
            is ActivePurchaseType.ProductPurchaseRequest -> {
                val purchase = repository.cachedDataSource.productPurchase
                if (purchase == null) {
                    RuStorePaymentException.RuStorePayInvalidActivePurchase("Update subscription purchase is null").also {
                        crashReporter.reportCrash(it)
                        handleError(it)
                    }
                } else {
                    // A purchase request always sets isUpdateSubscription to false, while the
                    // ProductActive branch takes it from the active purchase.
                    stateSubject.value =
                        PurchaseViewState.ProductPurchaseState(purchase, paymentMethodsRepository.getSorted(), false)
                }
            }
            is ActivePurchaseType.ProductActive -> {
                val purchase = repository.cachedDataSource.productPurchase
                if (purchase == null) {
                    RuStorePaymentException.RuStorePayInvalidActivePurchase("Product purchase is null").also {
                        crashReporter.reportCrash(it)
                        handleError(it)
                    }
                } else {
                    stateSubject.value = PurchaseViewState.ProductPurchaseState(
                        purchase = purchase,
                        paymentMethods = paymentMethodsRepository.getSorted(),
                        isUpdateSubscription = activePurchase.isUpdatePurchase
                    )
                }
            }
            null -> {
                RuStorePaymentException.RuStorePayInvalidActivePurchase("Active purchase is null.").also {
                    crashReporter.reportCrash(it)
                    handleError(it)
                }
            }
        }

        // The invoice id comes from whatever state the when above published, and it stays null if
        // that when failed to find a purchase.
        val purchaseInvoiceId = when (val value = stateSubject.value) {
            is PurchaseViewState.EmptyPurchaseState -> null
            is PurchaseViewState.ApplicationPurchaseState -> value.purchase.invoiceId
            is PurchaseViewState.ProductPurchaseState -> value.purchase.invoiceId
        }

        // This event is sent whether or not a purchase was found.
        sbpBindingInteractor.activePurchaseStateRepository.onStateChanged(PaymentEvent.PaymentCancelled)
        // The invoice event is emitted only when an invoice id exists.
        purchaseInvoiceId?.let {
            sbpBindingInteractor.purchaseEventRepository.onPurchaseEventChanged(
                PurchaseEvents.PurchaseInvoice(purchaseId, it)
            )
        }

        // The bind request starts even when the state is empty. BindingResultHandler receives the
        // success value and ErrorHandlerReference receives errors, each holding a reference to
        // this view model.
        subscription = sbpBindingInteractor.bindingRepository
            .bind(bindingId, purchaseId)
            .map(BindingResultMapper(purchaseId, sbpBindingInteractor))
            .observeOn(Dispatchers.main)
            .subscribe(onSuccess = BindingResultHandler(this), onError = ErrorHandlerReference(this))
    }

    /**
     * An application purchase yields a confirm-stage failure with that purchase's own ids. A
     * product purchase and the empty state both yield a process failure, and the empty state
     * passes a null purchase.
     */
    fun handleError(throwable: Throwable) {
        val result = when (val viewState = stateSubject.value) {
            is PurchaseViewState.EmptyPurchaseState -> createProcessFailure(null, throwable)
            is PurchaseViewState.ApplicationPurchaseState -> PurchaseOutcome.PurchaseConfirmResult.Failure(
                purchaseId = viewState.purchase.purchaseId,
                invoiceId = viewState.purchase.invoiceId,
                purchaseType = viewState.purchase.purchaseType,
                cause = throwable
            )
            is PurchaseViewState.ProductPurchaseState -> createProcessFailure(viewState.purchase, throwable)
        }
        resultChannel.onResult(result)
    }

    override fun onCleared() {
        // Disposing the subscription stops bind results from reaching this view model after it is
        // cleared.
        subscription?.dispose()
        super.onCleared()
    }

    // Without a product purchase, only the view model's purchase id is known
    fun createProcessFailure(
        purchase: ProductPurchase?,
        throwable: Throwable
    ): PurchaseOutcome.PurchaseProcessResult.ProcessFailure {
        // With a null purchase, purchaseId falls back to the constructor value and every other
        // field except cause is null. quantity is filled only when details is ConsumableDetails.
        return PurchaseOutcome.PurchaseProcessResult.ProcessFailure(
            orderId = purchase?.orderId,
            purchaseId = purchase?.purchaseId ?: purchaseId,
            productId = purchase?.productId,
            invoiceId = purchase?.invoiceId,
            quantity = (purchase?.details as? ConsumableDetails)?.quantity,
            purchaseType = purchase?.purchaseType,
            sandbox = purchase?.sandbox,
            productType = purchase?.productType,
            cause = throwable
        )
    }
}
