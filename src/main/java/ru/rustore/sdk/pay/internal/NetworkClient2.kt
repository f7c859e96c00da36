/*
 * Holds an HttpClient and PaymentDeserializers as public properties.
 */
package ru.rustore.sdk.pay.internal

internal class NetworkClient2(
    val httpClient: HttpClient, val deserializer: PaymentDeserializers
)
{
}
