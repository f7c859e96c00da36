package ru.rustore.sdk.pay.internal

/**
 * All three sources are public read-only properties.
 */
internal class PurchaseRepository2(
    val networkDataSource: HttpRequestExecutor, val cachedDataSource: ApplicationPurchaseStore,
    val applicationPurchaseMapper: PurchaseMappers)
{
}
