/*
 * Receives session info, cached session, preferences and encryptor dependencies as plain
 * constructor parameters, not as properties.
 */
package ru.rustore.sdk.pay.internal

internal class AnonymousSessionRepositoryFactory(
    anonymousSessionInfoDataSource: AnonymousSessionInfoDataSource,
    cachedAnonymousSessionDataSource: CachedAnonymousSessionDataSource,
    localUserIdDataSource: PreferencesHolder,
    encryptor: Encryptor,
)
