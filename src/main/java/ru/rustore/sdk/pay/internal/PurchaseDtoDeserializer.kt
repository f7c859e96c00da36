package ru.rustore.sdk.pay.internal

/**
 * The purchase deserializer PurchaseApiDependencies holds; none of its members is called.
 */
internal class PurchaseDtoDeserializer
