package ru.rustore.sdk.pay.internal

/**
 * Groups the status and type mappers so they are passed as one dependency.
 */
internal class PurchaseMappers(
    val purchaseStatusMapper: PurchaseStatusMapper,
    val purchaseTypeMapper: PurchaseTypeMapper
)
