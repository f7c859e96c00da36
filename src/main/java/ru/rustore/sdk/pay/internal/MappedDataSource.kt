/*
 * Pairs a data source holder with purchase mappers as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class MappedDataSource(
    val dataSource: HttpDeserializerHolder,
    val mapper: PurchaseMappers
)
