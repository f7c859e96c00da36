package ru.rustore.sdk.pay.internal

/**
 * Groups the status, type, subscription status and date-time mappers so they are passed as one dependency.
 */
internal class PurchaseMappers(
    val purchaseStatusMapper: PurchaseStatusMapper,
    val purchaseTypeMapper: PurchaseTypeMapper,
    val subscriptionPurchaseStatusMapper: SubscriptionPurchaseStatusMapper = SubscriptionPurchaseStatusMapper(),
    val dateTimeMapper: DateTimeMapper = DateTimeMapper(),
)
