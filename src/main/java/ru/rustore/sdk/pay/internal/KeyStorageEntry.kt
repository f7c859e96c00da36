package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

/**
 * Where the server's public keys are kept ([preferencesHolder]) and how they are fetched again.
 */
internal class KeyStorageEntry(
    val keyDtoMapper: PublicKeysParser,
    val preferencesHolder: PreferencesHolder,
    val loadKeys: () -> Single<List<PublicKeyDto>>,
)
