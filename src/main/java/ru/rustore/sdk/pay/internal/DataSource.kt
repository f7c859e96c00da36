package ru.rustore.sdk.pay.internal

/**
 * The data source DataSourceHolder holds; none of its members is called.
 */
internal class DataSource
