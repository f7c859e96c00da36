package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Uses the stored key when there is one; otherwise fetches and stores the server's keys and
 * takes the one with [keyId].
 */
internal class PublicKeyFetcher(
    private val keyStore: PublicKeyStore,
    private val keyId: String,
) : (KeyPair?) -> Single<KeyPair> {
    override fun invoke(storedKey: KeyPair?): Single<KeyPair> =
        if (storedKey != null) {
            Single.just(storedKey)
        } else {
            keyStore.repository.loadKeys()
                .map(StoreKeysFunction(keyStore.repository))
                .map(KeyByIdFinder(keyId))
        }
}
