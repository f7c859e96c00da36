/*
 * Holder type whose only constructor parameter is a PurchaseDataSource2 data source.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceHolder(
    dataSource: PurchaseDataSource2,
)
