package ru.rustore.sdk.pay.internal

/**
 * The data source MappedDataSource2 holds; none of its members is called.
 */
internal class RawDataSource
