/*
 * Starts a phone payment for a purchase through the session manager and turns the answer's
 * paymentUrl field into the URL of the page where the payment is confirmed.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Phone payments: the server names the page the payment is confirmed at.
 */
internal class SbpInteractor(private val sessionManager: SessionManager) {

    /**
     * Subscribing runs the session request on the io dispatcher. A failure of startPayment ends
     * the Single with that error.
     */
    fun start(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<Url> =
        sessionManager.startPayment(purchaseId, PaymentMethodMobile.type)
            .map { payment -> Url(payment.getString("paymentUrl")) }
            .subscribeOn(Dispatchers.io)
}
