package ru.rustore.sdk.pay.internal

/**
 * The discount endpoint and its deserializer under the name CachedRemoteMapper and JsonBodyParser hold them by.
 */
internal typealias RemoteDataSource = DiscountRemoteDataSource
