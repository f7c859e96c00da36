/*
 * Handles a new-card purchase that needs a redirect: it records the purchase type, emits a
 * redirect event, then opens the payment URL through the router's navigator.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentRedirectHandler(private val presenter: PaySheetViewModel) : (NewCardPurchaseParams) -> Unit {

    override fun invoke(payment: NewCardPurchaseParams) {
        presenter.productPurchaseMapper.execute(payment.purchaseType)
        presenter.purchaseUpdater.execute(PaymentEvents.RedirectRequested)
        val router = presenter.router
        router.navigator.openUrl(payment.paymentUrl)
    }
}
