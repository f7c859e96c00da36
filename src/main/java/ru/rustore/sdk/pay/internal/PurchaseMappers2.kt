package ru.rustore.sdk.pay.internal

/**
 * Holds the two mappers together so both can be passed as one constructor argument.
 */
internal class PurchaseMappers2(
    val productTypeMapper: ProductTypeMapper,
    val subscriptionInfoMapper: SubscriptionInfoMapper
)
