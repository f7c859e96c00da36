/*
 * Applies a payment session to a SessionManager. It routes the session by kind to the matching
 * storages and replaces the current branding with one built from the session's whiteLabelEnabled
 * flag.
 */
package ru.rustore.sdk.pay.internal

internal class SessionUpdater2(
    private val receiver: SessionManager,
) : (PaymentSession) -> Unit {
    /**
     * Each call overwrites the values it touches, while the dedicated stores of other session
     * kinds keep whatever they held before.
     */
    override fun invoke(paymentSession: PaymentSession) {
        // Every branch writes sessionStorage. WebConfig and AnonymousConfig are also kept
        // in their own dedicated store, which AuthorizedConfig lacks.
        when (paymentSession) {
            is PaymentSession.WebConfig -> {
                receiver.webConfigStorage.value.set(paymentSession)
                receiver.sessionStorage.session.set(paymentSession)
                // Branding is replaced outright rather than merged, so the flag of the last
                // applied session always wins.
                receiver.brandingHolder.branding =
                    PurchaseBranding(paymentSession.whiteLabelEnabled)
            }

            is PaymentSession.AnonymousConfig -> {
                receiver.cachedAnonymousSessionDataSource.value.set(paymentSession)
                receiver.sessionStorage.session.set(paymentSession)
                receiver.brandingHolder.branding =
                    PurchaseBranding(paymentSession.whiteLabelEnabled)
            }

            is PaymentSession.AuthorizedConfig -> {
                receiver.sessionStorage.session.set(paymentSession)
                receiver.brandingHolder.branding =
                    PurchaseBranding(paymentSession.whiteLabelEnabled)
            }
        }
    }
}
