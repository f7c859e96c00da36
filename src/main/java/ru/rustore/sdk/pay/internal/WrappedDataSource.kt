package ru.rustore.sdk.pay.internal

/**
 * The data source DataSourceWrapper holds; none of its members is called.
 */
internal class WrappedDataSource
