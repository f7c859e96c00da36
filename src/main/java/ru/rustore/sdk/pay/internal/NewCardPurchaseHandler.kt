/*
 * Handles the new-card choice by logging the purchase start, storing the purchase type and the
 * new-card payment type through the view model's use cases, and only then navigating to the
 * payment URL.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId

// Starts a purchase paid with a new card and opens its redirect URL.
internal class NewCardPurchaseHandler(
    private val viewModel: PurchaseFlow,
    private val productType: ProductType,
    private val invoiceId: InvoiceId?,
    private val purchaseId: PurchaseId?,
) : Function1<NewCardPurchaseParams, Unit> {
    override fun invoke(purchaseWithNewCard: NewCardPurchaseParams) {
        // The payment source comes from the product type, while the nullable invoice and purchase
        // IDs pass through unchanged.
        viewModel.analytics.trackPurchaseStarted(
            purchaseType = purchaseWithNewCard.purchaseType,
            paymentSource = PaymentSourceResolver.resolve(productType),
            invoiceId = invoiceId,
            purchaseId = purchaseId,
        )
        // Both settings are stored before navigation begins.
        viewModel.updateProductPurchaseTypeUseCase.execute(type = purchaseWithNewCard.purchaseType)
        viewModel.setPaymentTypeUseCase.execute(value = PaymentEvents.NewCard)
        val router = viewModel.router
        val redirectUrl = purchaseWithNewCard.paymentUrl
        // The payment URL goes to the navigator unchanged.
        router.navigator.navigateTo(
            redirectUrl
        )
    }
}
