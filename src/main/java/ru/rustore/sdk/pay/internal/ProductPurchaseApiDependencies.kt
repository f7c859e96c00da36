/*
 * Bundles an HTTP client with a product purchase deserializer and a JsonParser for purchase IDs.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseApiDependencies(
    val httpClient: HttpClient,
    val productPurchaseDtoDeserializer: ProductPurchaseDtoDeserializer,
    val purchaseIdDtoDeserializer: JsonParser
)
