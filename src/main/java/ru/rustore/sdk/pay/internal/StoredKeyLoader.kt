/*
 * Looks up the key id in shared preferences and returns it as a key pair, or null if absent.
 */
package ru.rustore.sdk.pay.internal

internal class StoredKeyLoader(
    private val keyStore: PublicKeyStore,
    private val keyId: String
) : () -> KeyPair? {

    override fun invoke(): KeyPair? {
        val storage = keyStore.repository.preferencesHolder
        val key = storage.sharedPreferences.getString(keyId, null)
        return if (key != null) KeyPair(keyId, key) else null
    }
}
