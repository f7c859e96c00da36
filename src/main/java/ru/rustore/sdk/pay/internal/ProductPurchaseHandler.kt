package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

internal class ProductPurchaseHandler(
    private val purchaseSource: PurchaseSource
) : (ProductPurchase) -> Single<AnonymousPurchaseState> {

    override fun invoke(productPurchase: ProductPurchase): Single<AnonymousPurchaseState> {
        val event = PurchaseEvents.PurchaseInvoice(
            productPurchase.purchaseId,
            productPurchase.invoiceId
        )
        // The invoice event is emitted before the status check is built, so listeners get it even
        // when that check later fails.
        purchaseSource.eventSender.eventBus.events.emit(event)
        return purchaseSource.statusRepository.checkPurchaseStatus(productPurchase.purchaseId)
            .map(PurchaseMapper(productPurchase))
    }
}
