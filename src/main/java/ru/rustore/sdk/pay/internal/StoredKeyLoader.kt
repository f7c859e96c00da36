package ru.rustore.sdk.pay.internal

internal class StoredKeyLoader(
    private val keyStore: PublicKeyStore,
    private val keyId: String
) : () -> KeyPair? {

    override fun invoke(): KeyPair? {
        val storage = keyStore.repository.storage
        // Returns null when nothing is stored under this key id.
        val key = storage.preferences.getString(keyId, null)
        return if (key != null) KeyPair(keyId, key) else null
    }
}
