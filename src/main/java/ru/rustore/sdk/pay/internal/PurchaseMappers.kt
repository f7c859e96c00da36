/*
 * Bundles the subscription status, purchase type and date-time mappers into one object passed as a
 * unit.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseMappers(
    val subscriptionPurchaseStatusMapper: SubscriptionPurchaseStatusMapper,
    val purchaseTypeMapper: PurchaseTypeMapper,
    val dateTimeMapper: DateTimeMapper,
)
