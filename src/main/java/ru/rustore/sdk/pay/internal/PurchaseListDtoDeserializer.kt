package ru.rustore.sdk.pay.internal

/**
 * The purchase list deserializer PurchaseApiDependencies holds; none of its members is called.
 */
internal class PurchaseListDtoDeserializer
