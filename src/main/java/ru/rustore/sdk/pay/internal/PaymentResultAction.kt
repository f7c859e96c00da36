/*
 * Handles a finished mobile-phone purchase in three steps: it records the purchase type with the
 * updater that matches the active purchase state, sets the payment event to PurchaseSuccess, and
 * then navigates to the purchase's redirect URL.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentResultAction(
    private val state: ActivePurchaseType,
    private val feature: PurchaseFlow
) : (PurchaseWithMobilePhone) -> Unit {

    override fun invoke(paymentWithMobilePhone: PurchaseWithMobilePhone) {
        // ProductActive updates the product purchase type, while the other two states share
        // the application purchase type updater.
        when (state) {
            is ActivePurchaseType.ProductActive -> {
                feature.updateProductPurchaseTypeUseCase
                    .execute(paymentWithMobilePhone.purchaseType)
            }
            is ActivePurchaseType.ApplicationActive -> {
                feature.updateApplicationPurchaseTypeUseCase
                    .updatePurchaseType(paymentWithMobilePhone.purchaseType)
            }
            is ActivePurchaseType.ProductPurchaseRequest -> {
                feature.updateApplicationPurchaseTypeUseCase
                    .updatePurchaseType(paymentWithMobilePhone.purchaseType)
            }
        }

        // Runs after the purchase type update whichever branch was taken, so the success event is
        // always set.
        feature.setPaymentTypeUseCase.execute(PaymentEvents.PurchaseSuccess)
        // Navigation comes last, so the type update and success event happen before the screen
        // changes.
        feature.router.navigator.navigateTo(paymentWithMobilePhone.redirectUrl)
    }
}
