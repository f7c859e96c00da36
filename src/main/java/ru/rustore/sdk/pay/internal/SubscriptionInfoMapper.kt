package ru.rustore.sdk.pay.internal

/**
 * The subscription info mapper PurchaseMappers2 holds; none of its members is called.
 */
internal class SubscriptionInfoMapper
