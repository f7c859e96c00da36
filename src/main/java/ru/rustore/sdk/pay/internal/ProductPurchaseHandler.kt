/*
 * Handles a product purchase by announcing its purchase and invoice ids as a repository event. It
 * then checks the purchase status and pairs the payment extras with the purchase.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

internal class ProductPurchaseHandler(
    private val purchaseSource: PaySheetViewModel
) : (ProductPurchase) -> Single<Pair<PaymentExtras, ProductPurchase>> {

    override fun invoke(productPurchase: ProductPurchase): Single<Pair<PaymentExtras, ProductPurchase>> {
        val event = PurchaseEvents.PurchaseInvoice(
            productPurchase.purchaseId,
            productPurchase.invoiceId
        )
        // The event is emitted at call time, before the returned Single is subscribed.
        purchaseSource.purchaseRepository.events.emit(event)
        return purchaseSource.paymentSystemTrigger.checkPurchaseStatus(productPurchase.purchaseId)
            .map { paymentExtras -> paymentExtras to productPurchase }
    }
}
