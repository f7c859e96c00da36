package ru.rustore.sdk.pay.internal

/**
 * The data source DataSourceHolder3 holds; none of its members is called.
 */
internal class DataSource2
