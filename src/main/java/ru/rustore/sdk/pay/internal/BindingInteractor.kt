/*
 * Starts a card payment for a purchase on the io dispatcher and turns the server's reply into the
 * parameters of the new-card screen.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Card payments: the card is bound on the page the server names.
 */
internal class BindingInteractor(private val sessionManager: SessionManager) {

    /**
     * The reply must carry paymentUrl and a purchaseType that is exactly a PurchaseType constant
     * name; any other name makes valueOf throw inside map.
     */
    fun startBinding(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<NewCardPurchaseParams> =
        sessionManager.startPayment(purchaseId, PaymentMethodCard.type)
            .map { payment ->
                NewCardPurchaseParams(
                    paymentUrl = Url(payment.getString("paymentUrl")),
                    purchaseId = purchaseId,
                    invoiceId = invoiceId,
                    purchaseType = PurchaseType.valueOf(payment.getString("purchaseType")),
                )
            }
            .subscribeOn(Dispatchers.io)
}
