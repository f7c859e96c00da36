/*
 * Holds a single PurchaseDataSource so it can be passed as one value.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceWrapper2(
    val dataSource: PurchaseDataSource,
)
