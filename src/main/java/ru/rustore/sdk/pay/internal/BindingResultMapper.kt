package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId

/**
 * The purchase a binding payment left: unless [purchaseId] is paid by it, its payment is pending.
 */
internal class BindingResultMapper(
    private val purchaseId: PurchaseId,
    private val interactor: SbpBindingInteractor,
) : (Purchase) -> Purchase {

    override fun invoke(purchase: Purchase): Purchase {
        if (purchase.purchaseId != purchaseId ||
            PurchaseStatusFilter(PurchaseStatusHandler())(purchase.status) != StatusCheckResult.Confirmed
        ) {
            interactor.activePurchaseStateRepository.onStateChanged(PaymentEvent.PaymentPending)
        }
        return purchase
    }
}
