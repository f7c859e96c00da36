/*
 * Reacts to a new payment session by building a request from the stored factory, the payment
 * request and that session.
 */
package ru.rustore.sdk.pay.internal

internal class SessionUpdateAction(
    val requestFactory: RequestFactory,
    val paymentRequest: PaymentRequest
) : Function1<PaymentSession, Any?> {
    /**
     * The value is whatever RequestFactory.createWithSession returns for these three arguments.
     */
    override fun invoke(newSession: PaymentSession): Any? =
        RequestFactory.createWithSession(requestFactory, paymentRequest, newSession)
}
