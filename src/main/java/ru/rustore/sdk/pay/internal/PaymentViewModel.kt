package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.RuStorePaymentException

/** @suppress */
internal class PaymentViewModel: ViewModel() {

    /**
     * Resolved when the view model is constructed, so creating it before the pay client is
     * initialized throws RuStorePayClientNotCreated.
     */
    private val serviceLocator = PaymentComponent.instance ?: run {
        val message = "To get an instance of the RuStorePayClient, you must first initialize it"
        throw RuStorePaymentException.RuStorePayClientNotCreated(message)
    }

    fun trackPurchaseEvent() {
        when (serviceLocator.repositoryProvider.value.repository.state.activePurchaseType) {
            is ActivePurchaseType.ApplicationActive -> trackApplicationPurchase()
            is ActivePurchaseType.ProductActive, is ActivePurchaseType.ProductPurchaseRequest -> {
                trackPurchaseLoad()
            }
            // With no active purchase, tracking fails hard with an exception instead of sending
            // any event.
            null -> RuStorePaymentException.RuStorePayInvalidActivePurchase().let { throw it }
        }
    }

    private fun trackApplicationPurchase() {
        val analytics = serviceLocator.purchaseAnalytics.value
        // Application purchases are reported with an extra marker parameter
        val params = buildMap {
            putAll(analytics.paramsProvider.getParams())
            put("rustore_payment", "1")
        }
        analytics.eventSender.sendEvent("appPurchase", params)
    }

    private fun trackPurchaseLoad() {
        val analytics = serviceLocator.purchaseAnalytics.value
        analytics.eventSender.sendEvent("paySheetLoad", analytics.paramsProvider.getParams())
    }

    fun <T> resolveByPurchaseState(
        onApplicationPurchase: (ApplicationPurchase) -> T,
        onProductPayment: (ProductPurchase?) -> T,
    ): T = when (serviceLocator.repositoryProvider.value.repository.state.activePurchaseType) {
        is ActivePurchaseType.ApplicationActive -> {
            val state = serviceLocator.activePurchaseHolder.value.repository.state
            onApplicationPurchase(state.applicationPurchase)
        }
        is ActivePurchaseType.ProductActive, is ActivePurchaseType.ProductPurchaseRequest -> {
            val state = serviceLocator.productPurchaseHolder.value.repository.state
            onProductPayment(state.productPurchase)
        }
        // Unlike tracking, a missing active purchase is only reported to the crash reporter and
        // then handled by the product branch with a null purchase, so callers never see this
        // exception thrown.
        null -> RuStorePaymentException.RuStorePayInvalidActivePurchase().let {
            serviceLocator.crashReporter.value.crashReportLite.report(it)
            onProductPayment(null)
        }
    }

    fun publishResult(result: PurchaseOutcome) {
        val repositories = serviceLocator.purchaseRepositories.value
        // Translates the purchase outcome into the event reported to subscribers
        val event = when (result) {
            is PurchaseOutcome.Application.Success -> {
                // Only successes carry an invoice id; failures and cancellations keep just the
                // purchase id.
                PurchaseEvent.Completed(result.purchase.purchaseId, result.purchase.invoiceId)
            }
            is PurchaseOutcome.Product.Success -> {
                PurchaseEvent.Completed(result.purchase.purchaseId, result.purchase.invoiceId)
            }
            is PurchaseOutcome.Application.Failure -> PurchaseEvent.Failed(result.purchaseId, result.error)
            is PurchaseOutcome.Product.Failure -> PurchaseEvent.Failed(result.purchaseId, result.error)
            is PurchaseOutcome.Application.Cancelled -> PurchaseEvent.Cancelled(result.purchaseId)
            is PurchaseOutcome.Product.Cancelled -> PurchaseEvent.Cancelled(result.purchaseId)
        }
        // Events are emitted before results, and the payment method and flow state are reset only
        // after both, so the next purchase starts with no method selected.
        repositories.eventRepository.dataSource.events.emit(event)
        repositories.resultRepository.dataSource.results.emit(result)
        serviceLocator.paymentMethodStore.value.selection.paymentMethod = null
        serviceLocator.paymentFlowHolder.value.flowState = PaymentFlowState.Finished
    }

}
