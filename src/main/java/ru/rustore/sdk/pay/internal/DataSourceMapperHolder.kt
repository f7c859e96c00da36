/*
 * Pairs a CacheDataSource with PurchaseMappers2 so both travel as one value.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceMapperHolder(
    val dataSource: CacheDataSource,
    val mapper: PurchaseMappers2,
)
