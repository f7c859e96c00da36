package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

/**
 * Yields the session itself, whose kind tells the authorization status.
 */
internal class AuthStatusFunction(
    private val sessionManager: SessionManager,
) : (PaymentSession) -> Single<Session> {
    override fun invoke(session: PaymentSession): Single<Session> = Single.just(session)
}
