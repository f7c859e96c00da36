package ru.rustore.sdk.pay.internal

internal class PaymentResultAction(
    private val state: ActivePurchaseType,
    private val feature: CardPurchaseHandler
) : (PurchaseWithMobilePhone) -> Unit {

    override fun invoke(paymentWithMobilePhone: PurchaseWithMobilePhone) {
        // ProductActive updates through purchaseInteractor, while the other two states share
        // purchaseTypeUpdater.
        when (state) {
            is ActivePurchaseType.ProductActive -> {
                feature.dependencies.purchaseInteractor.value
                    .updatePurchaseType(paymentWithMobilePhone.purchaseType)
            }
            is ActivePurchaseType.ApplicationActive -> {
                feature.dependencies.purchaseTypeUpdater.value
                    .updatePurchaseType(paymentWithMobilePhone.purchaseType)
            }
            is ActivePurchaseType.ProductPurchaseRequest -> {
                feature.dependencies.purchaseTypeUpdater.value
                    .updatePurchaseType(paymentWithMobilePhone.purchaseType)
            }
        }

        // Runs for every state, after the purchase type is updated; the success event is sent
        // before the redirect URL is opened.
        feature.dependencies.purchaseRepository.value.sendEvent(PaymentEvent.PurchaseSuccess)
        feature.dependencies.redirectHandler.value.redirectRouter.openRedirectUrl(paymentWithMobilePhone.redirectUrl)
    }
}
