/*
 * Groups a NetworkApi with the ResponseDeserializer2 paired with it.
 */
package ru.rustore.sdk.pay.internal

internal class HttpClientDeserializerPair(
    val httpClient: NetworkApi,
    val deserializer: ResponseDeserializer2,
)
