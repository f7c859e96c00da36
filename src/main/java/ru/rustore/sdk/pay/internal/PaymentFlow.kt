package ru.rustore.sdk.pay.internal

/** The payment of the sheet's purchase, ended through [holder]'s purchase result router. */
internal class PaymentFlow(val holder: PaymentComponent) {

    /** Ends the purchase being paid with [throwable]. */
    fun fail(throwable: Throwable) {
        val purchase = holder.purchaseRepository.value.cachedDataSource.productPurchase
        holder.purchaseResultRouter.value.publish(
            PurchaseOutcome.PurchaseProcessResult.ProcessFailure(
                purchase?.purchaseId, purchase?.invoiceId, purchase?.orderId, null, purchase?.productId,
                purchase?.purchaseType, purchase?.productType, purchase?.sandbox, throwable,
            ),
            shouldCache = false,
        )
    }
}
