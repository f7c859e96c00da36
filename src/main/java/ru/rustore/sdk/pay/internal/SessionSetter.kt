/*
 * Stores the given anonymous session config in the owner's session storage and returns that same
 * config.
 */
package ru.rustore.sdk.pay.internal

internal class SessionSetter(
    private val owner: SessionManager
): (PaymentSession.AnonymousConfig) -> PaymentSession.AnonymousConfig {

    override fun invoke(session: PaymentSession.AnonymousConfig): PaymentSession.AnonymousConfig {
        owner.sessionStorage.session.set(session)
        return session
    }
}
