package ru.rustore.sdk.pay.internal

/**
 * The status mappers ProductTypeMapper picks from by product type, and the logger it reports an unknown type to.
 */
internal class ProductTypeMappers(
    val consumableTypeMapper: ProductPurchaseStatusMapper,
    val purchaseStatusMapper: PurchaseStatusMapper,
    val subscriptionMapper: SubscriptionPurchaseStatusMapper,
    val logger: Logger,
)
