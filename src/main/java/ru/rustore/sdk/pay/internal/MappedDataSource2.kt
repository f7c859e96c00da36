/*
 * Holds a RawDataSource together with a RawDataMapper and defines no behavior itself.
 */
package ru.rustore.sdk.pay.internal

internal class MappedDataSource2(
    val dataSource: RawDataSource,
    val mapper: RawDataMapper
) {
}
