/*
 * Keeps an HTTP client; the deserializer is a plain constructor parameter.
 */
package ru.rustore.sdk.pay.internal

internal class NetworkClient(
    val httpClient: HttpClient2,
    deserializer: ResponseDeserializer
)
