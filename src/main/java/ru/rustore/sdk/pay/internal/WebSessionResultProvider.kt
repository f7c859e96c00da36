package ru.rustore.sdk.pay.internal

/**
 * A web session is not renewed by a session request: it resolves to the web session the factory's
 * session manager keeps.
 */
internal class WebSessionResultProvider(
    private val sessionSource: RequestFactory,
    private val paymentSource: NetworkResponse,
) : () -> PaymentSession.WebConfig {
    override fun invoke(): PaymentSession.WebConfig =
        checkNotNull(sessionSource.sessionManager.webConfigStorage.value.get()) { "No web session" }
}
