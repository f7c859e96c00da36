/*
 * Bundles a cached data source, a remote data source and a DTO mapper as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class CachedRemoteMapper(
    val cachedDataSource: CachedDataSource,
    val remoteDataSource: RemoteDataSource,
    val mapper: DtoMapper
)
