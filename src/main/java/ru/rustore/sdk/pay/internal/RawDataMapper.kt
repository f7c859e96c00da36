package ru.rustore.sdk.pay.internal

/**
 * The mapper MappedDataSource2 holds; none of its members is called.
 */
internal class RawDataMapper
