package ru.rustore.sdk.pay.internal

/**
 * The cached anonymous session source AnonymousSessionRepositoryFactory is built from; none of its members is called.
 */
internal class CachedAnonymousSessionDataSource
