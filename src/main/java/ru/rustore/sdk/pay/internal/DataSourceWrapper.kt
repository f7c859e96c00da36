/*
 * Only holds a WrappedDataSource in a read-only property and defines no behavior.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceWrapper(
    val dataSource: WrappedDataSource
) {
}
