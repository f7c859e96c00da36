/*
 * Plain holder pairing a PurchaseApiDependencies instance with a PurchaseMapper2; it performs no
 * work itself.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceMapperHolder2(
    val dataSource: PurchaseApiDependencies,
    val mapper: PurchaseMapper2,
)
