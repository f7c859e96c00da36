package ru.rustore.sdk.pay.internal

/**
 * The purchase id parser ProductPurchaseApiDependencies holds; none of its members is called.
 */
internal class JsonParser
