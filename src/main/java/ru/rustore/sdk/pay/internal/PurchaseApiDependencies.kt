/*
 * Bundles the HTTP client with the deserializers for one purchase and for a purchase list.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseApiDependencies(
    val httpClient: HttpClient2,
    val purchaseDtoDeserializer: PurchaseDtoDeserializer,
    val purchaseListDtoDeserializer: PurchaseListDtoDeserializer,
)
