/*
 * Handles a mobile-phone purchase in three steps, in this order: it stores the purchase's type,
 * records a purchase-success payment event, and then navigates to the purchase's redirect URL.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseWithMobilePhoneHandler(
    private val host: PurchaseFlow,
) : Function1<PurchaseWithMobilePhone, Unit> {
    override fun invoke(purchaseWithMobilePhone: PurchaseWithMobilePhone) {
        host.updateApplicationPurchaseTypeUseCase.updatePurchaseType(purchaseWithMobilePhone.purchaseType)
        host.setPaymentTypeUseCase.execute(PaymentEvents.PurchaseSuccess)
        host.router.navigator.navigateTo(purchaseWithMobilePhone.redirectUrl)
    }
}
