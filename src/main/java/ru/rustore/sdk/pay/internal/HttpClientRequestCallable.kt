package ru.rustore.sdk.pay.internal

/**
 * The request of a user not signed in to the store: an anonymous session's.
 */
internal class HttpClientRequestCallable(
    private val httpClient: RequestFactory,
) : () -> SessionRequest {
    override fun invoke(): SessionRequest = SessionRequest(httpClient.sessionManager, authorized = false)
}
