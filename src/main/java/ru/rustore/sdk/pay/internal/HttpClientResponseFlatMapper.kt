package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

/**
 * Sends a session request to the session host, with no session yet.
 */
internal class HttpClientResponseFlatMapper(
    private val httpClient: RequestFactory,
) : (SessionRequest) -> Single<NetworkResponse> {
    override fun invoke(request: SessionRequest): Single<NetworkResponse> = with(httpClient.sessionManager) {
        networkApi.execute(anonymousSessionHostProvider.getHost(), request.request, null)
    }
}
