/*
 * Routes payment-screen work by the kind of active purchase held in repository storage: an
 * application purchase, or a product purchase or purchase request. Analytics events, cached
 * purchase lookup and result publishing all read their dependencies from a service locator
 * captured when the view model is built. The view model cannot be built before the payment
 * component instance exists.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.RuStorePaymentException

/** @suppress */
internal class PaymentViewModel: ViewModel() {

    /**
     * Construction fails with RuStorePayClientNotCreated while PaymentComponent.instance is null,
     * so the client must be initialized before this view model is requested.
     */
    val serviceLocator = PaymentComponent.instance ?: run {
        val message = "To get an instance of the RuStorePayClient, you must first initialize it"
        throw RuStorePaymentException.RuStorePayClientNotCreated(message)
    }

    fun trackPurchaseEvent() {
        when (serviceLocator.repositoryProvider.value.repository.storage.purchase) {
            is ActivePurchaseType.ApplicationActive -> trackApplicationPurchase()
            is ActivePurchaseType.ProductActive, is ActivePurchaseType.ProductPurchaseRequest -> {
                trackPurchaseLoad()
            }
            // With no active purchase this method throws to the caller, unlike
            // resolveByPurchaseState, which reports the error and falls back.
            null -> RuStorePaymentException.RuStorePayInvalidActivePurchase().let { throw it }
        }
    }

    private fun trackApplicationPurchase() {
        val analytics = serviceLocator.analyticsDependencies.value
        // Application purchases are reported with an extra marker parameter
        val params = buildMap {
            putAll(analytics.generalAnalyticsParametersFactory.create())
            put("rustore_payment", "1")
        }
        analytics.analyticsSender.send("appPurchase", params)
    }

    private fun trackPurchaseLoad() {
        val analytics = serviceLocator.analyticsDependencies.value
        analytics.analyticsSender.send("paySheetLoad", analytics.generalAnalyticsParametersFactory.create())
    }

    fun <T> resolveByPurchaseState(
        onApplicationPurchase: (ApplicationPurchase) -> T,
        onProductPayment: (ProductPurchase?) -> T,
    ): T = when (serviceLocator.repositoryProvider.value.repository.storage.purchase) {
        is ActivePurchaseType.ApplicationActive -> {
            val state = serviceLocator.applicationPurchaseRepository.value.cachedDataSource
            // Requires the cached application purchase to be present whenever an application
            // purchase is active; a null value throws here.
            onApplicationPurchase(state.applicationPurchase!!)
        }
        is ActivePurchaseType.ProductActive, is ActivePurchaseType.ProductPurchaseRequest -> {
            val state = serviceLocator.purchaseRepository.value.cachedDataSource
            onProductPayment(state.productPurchase)
        }
        // A missing active purchase is sent to the crash tracer instead of being thrown, and the
        // product callback receives null.
        null -> RuStorePaymentException.RuStorePayInvalidActivePurchase().let {
            serviceLocator.crashReporter.value.tracer.report(it)
            onProductPayment(null)
        }
    }

    fun publishResult(result: PurchaseOutcome) {
        // Translates the purchase outcome into the event reported to subscribers
        val event = when (result) {
            is PurchaseOutcome.PurchaseConfirmResult.Success -> {
                PurchaseEvents.Completed(result.value.purchaseId, result.value.invoiceId)
            }
            is PurchaseOutcome.PurchaseProcessResult.ProcessSuccess -> {
                PurchaseEvents.Completed(result.value.purchaseId, result.value.invoiceId)
            }
            is PurchaseOutcome.PurchaseConfirmResult.Failure -> PurchaseEvents.Failed(result.purchaseId, result.cause)
            is PurchaseOutcome.PurchaseProcessResult.ProcessFailure -> PurchaseEvents.Failed(result.purchaseId, result.cause)
            is PurchaseOutcome.PurchaseConfirmResult.Cancelled -> PurchaseEvents.Cancelled(result.purchaseId)
            is PurchaseOutcome.PurchaseProcessResult.ProcessCancelled -> PurchaseEvents.Cancelled(result.purchaseId)
        }
        // Subscribers get the event first. The raw outcome is then published without caching, the
        // remembered payment method is cleared, and the binding state learns that payment
        // finished.
        serviceLocator.eventHolder.value.onPurchaseEventChanged(event)
        serviceLocator.purchaseResultRouter.value.publish(result, shouldCache = false)
        serviceLocator.lastUsedPaymentMethodRepository.value.selectedMethod = null
        serviceLocator.sbpBindingInteractor.value.activePurchaseStateRepository.onStateChanged(PaymentEvent.PaymentFinished(result))
    }

}
