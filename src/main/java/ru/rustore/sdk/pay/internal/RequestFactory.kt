package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

/**
 * Makes requests with the session manager; createWithSession sends a request with the session it is given, as SessionUpdateAction does with a refreshed session.
 */
internal class RequestFactory(val sessionManager: SessionManager) {
    companion object {
        fun createWithSession(factory: RequestFactory, request: PaymentRequest, session: PaymentSession): Single<NetworkResponse> =
            factory.sessionManager.networkApi.execute(session.paymentBaseUrl, request, session.payToken)
    }
}
