/*
 * Handles a mobile phone purchase result. It reports the purchase start to analytics, stores the
 * result's purchase type and records a PurchaseSuccess payment event, then navigates to the
 * result's redirect URL.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId

internal class PhonePurchaseCallback(
    private val paymentViewModel: PurchaseFlow,
    private val productType: ProductType,
    private val invoiceId: InvoiceId,
    private val purchaseId: PurchaseId?,
) : (PurchaseWithMobilePhone) -> Unit {
    override fun invoke(result: PurchaseWithMobilePhone) {
        // Analytics gets the purchase id from the result, and the nullable purchaseId field is
        // passed as well.
        paymentViewModel.analytics.sendPurchaseStarted(
            result.purchaseId,
            PaymentSourceResolver.resolve(productType),
            invoiceId,
            purchaseId,
        )
        paymentViewModel.updateProductPurchaseTypeUseCase.execute(result.purchaseType)
        val paymentEvent = PaymentEvents.PurchaseSuccess
        paymentViewModel.setPaymentTypeUseCase.execute(paymentEvent)
        paymentViewModel.router.navigator.navigateTo(result.redirectUrl)
    }
}
