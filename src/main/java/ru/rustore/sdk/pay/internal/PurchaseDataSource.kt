package ru.rustore.sdk.pay.internal

/**
 * The purchase data source DataSourceWrapper2 holds; none of its members is called.
 */
internal class PurchaseDataSource
