package ru.rustore.sdk.pay.internal

/**
 * The purchase API's client and deserializers under the name PurchaseIdParser and ResponseCodeMapper hold them by.
 */
internal typealias PurchaseApiDependencies2 = ProductPurchaseApiDependencies
