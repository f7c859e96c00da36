/*
 * Pairs the HTTP client with the response deserializer as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class HttpDeserializerHolder(
    val httpClient: HttpClient,
    val deserializer: ResponseDeserializer
)
