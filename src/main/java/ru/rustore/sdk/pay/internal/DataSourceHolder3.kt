/*
 * Holds one DataSource2 reference as a read-only public property.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceHolder3(
    val dataSource: DataSource2,
)
