package ru.rustore.sdk.pay.internal

/**
 * The cached purchase under the name DataSourceMapperHolder holds it by.
 */
internal typealias CacheDataSource = CachedDataSource
