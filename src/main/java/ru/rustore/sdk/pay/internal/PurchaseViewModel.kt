/*
 * Holds its screen's purchase id and turns an application purchase error into a confirm failure.
 * It sends that failure through the payment component's result channel, filling it from the cached
 * application purchase.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

/** The screen of the purchase [purchaseId]; a failed application purchase ends it with its failure. */
internal class PurchaseViewModel(
    private val purchaseId: PurchaseId,
) : ViewModel() {

    /**
     * Read once at construction, so building the view model throws RuStorePayClientNotCreated
     * while PaymentComponent has no instance.
     */
    private val serviceLocator = PaymentComponent.instance
        ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
            "To get an instance of the RuStorePayClient, you must first initialize it"
        )

    fun handleApplicationPurchaseError(error: Throwable) {
        // This may be null; the failure then has a null type and invoice id, while the purchase id
        // always comes from the constructor.
        val purchase = serviceLocator.applicationPurchaseRepository.value.cachedDataSource.applicationPurchase
        serviceLocator.resultChannel.value.onResult(
            PurchaseOutcome.PurchaseConfirmResult.Failure(
                purchaseType = purchase?.purchaseType,
                purchaseId = purchaseId,
                invoiceId = purchase?.invoiceId,
                cause = error,
            )
        )
    }
}
