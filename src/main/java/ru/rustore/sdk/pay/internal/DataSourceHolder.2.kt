/*
 * Wraps a single data source so it can be passed as a constructor dependency.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceHolder(
    val dataSource: DataSource
)
