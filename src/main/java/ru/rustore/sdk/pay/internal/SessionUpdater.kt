/*
 * Stores a payment session and sets branding from its white-label flag, then returns the same
 * session so it can sit in a mapping chain.
 */
package ru.rustore.sdk.pay.internal

internal class SessionUpdater(
    private val sessionStore: SessionManager
) : (PaymentSession) -> PaymentSession {

    override fun invoke(payment: PaymentSession): PaymentSession {
        sessionStore.sessionStorage.session.set(payment)
        with(sessionStore.brandingHolder) {
            branding = PurchaseBranding(payment.whiteLabelEnabled)
        }
        return payment
    }
}
