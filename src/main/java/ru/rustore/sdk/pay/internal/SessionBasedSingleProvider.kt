/*
 * Chooses how a payment session result is produced, based on the session kind. A web session wraps
 * a WebSessionResultProvider, built from the request factory and network response, in a Single.
 * Authorized and anonymous sessions send a SessionRequest through the request factory's session
 * manager and map the result with a SessionResultMapper built from the fallback factory and
 * payment request.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

internal class SessionBasedSingleProvider(
    private val sessionSource : RequestFactory,
    private val paymentSource : NetworkResponse,
    private val fallbackSource : RequestFactory,
    private val tokenSource : PaymentRequest,
) : (PaymentSession) -> Single<*> {

    override fun invoke(payment: PaymentSession): Single<*> {
        val paymentSource = this.paymentSource
        val sessionSource = this.sessionSource
        return when (payment) {
            is PaymentSession.WebConfig -> Single.from(
                WebSessionResultProvider(
                    sessionSource,
                    paymentSource
                )
            )
            is PaymentSession.AuthorizedConfig,
            is PaymentSession.AnonymousConfig,
            -> {
                val fallbackSource = this.fallbackSource
                val sessionManager = sessionSource.sessionManager
                sessionManager
                    .request(SessionRequest(sessionManager))
                    .map(
                        SessionResultMapper(
                            fallbackSource,
                            tokenSource,
                        )
                    )
            }
        }
    }
}
