/*
 * Wraps any payment session as an authorized active session state.
 */
package ru.rustore.sdk.pay.internal

internal object SessionToStateMapper : (PaymentSession) -> Any {
    override fun invoke(session: PaymentSession): Any {
        return SessionManager.Active.Authorized(session)
    }
}
