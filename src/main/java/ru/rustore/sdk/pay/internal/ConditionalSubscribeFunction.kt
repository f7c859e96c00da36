/*
 * Picks how to obtain a payment session from a boolean flag. When it is true, the store
 * authorization source is asked for the session, with a 30-second limit, error mapping and
 * response mapping. When it is false, a raw HTTP request runs on the IO dispatcher, and its
 * response is deserialized and turned into a session through the owner.
 */
package ru.rustore.sdk.pay.internal

import java.util.concurrent.TimeUnit

import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.single.timeout

internal class ConditionalSubscribeFunction(
    val owner: SessionManager
) : Function1<Boolean, Single<PaymentSession>> {
    override fun invoke(
        isUserAuthorizedInStore: Boolean
    ) = if (isUserAuthorizedInStore) {
        val provider = owner.storeSessionProvider
        Single.create(StoreAuthorizationSource(provider.context, true))
            .timeout(30000L, TimeUnit.MILLISECONDS)
            .mapError(StoreErrorMapper)
            .map(StoreSessionMapper(provider.responseMapper))
            .subscribeOn(Dispatchers.io)
    } else {
        val client = owner.deserializingHttpClient
        val httpClient = client.httpClient
        Single.from(HttpClientRequestCallable(httpClient))
            .subscribeOn(Dispatchers.io)
            .flatMap(HttpClientResponseFlatMapper(httpClient))
            .map(HttpResponseDeserializingMapper(client))
            .map(SessionResultMapper(owner))
    }
}
