/*
 * Bundles the HTTP client with the deserializer that reads its responses.
 */
package ru.rustore.sdk.pay.internal

internal class ApiRequestConfig(
    val httpClient: HttpClient,
    val responseDeserializer: ResponseDeserializer,
)
