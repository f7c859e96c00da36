package ru.rustore.sdk.pay.internal

/**
 * Holds the purchase repository so it can be passed as one dependency.
 */
internal class PurchaseRepositoryHolder(
    val purchaseRepository: DataSourceMapperHolder2
)
