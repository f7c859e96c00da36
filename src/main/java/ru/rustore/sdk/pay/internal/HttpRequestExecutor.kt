/*
 * Plain holder pairing a RequestFactoryHolder2 with a ResponseDeserializer; it runs no requests
 * itself.
 */
package ru.rustore.sdk.pay.internal

internal class HttpRequestExecutor(
    val httpClient: RequestFactoryHolder2,
    val deserializer: ResponseDeserializer,
)
