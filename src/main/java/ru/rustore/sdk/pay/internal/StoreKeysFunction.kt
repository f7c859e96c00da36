/*
 * Maps public key DTOs to KeyPair values, then writes each one to SharedPreferences keyed by its
 * id. It returns the mapped pairs.
 */
package ru.rustore.sdk.pay.internal

internal class StoreKeysFunction(
    private val storage: KeyStorageEntry,
) : (List<PublicKeyDto>) -> List<KeyPair> {
    override fun invoke(keysDto: List<PublicKeyDto>): List<KeyPair> {
        val keyPairs = with(storage.keyDtoMapper) {
            keysDto.map { keyDto ->
                check(keyDto.id.isNotBlank())
                KeyPair(
                    id = keyDto.id,
                    value = keyDto.value,
                )
            }
        }
        with(storage.preferencesHolder) {
            keyPairs.forEach { keyPair ->
                sharedPreferences.edit().putString(keyPair.id, keyPair.value).commit()
            }
        }
        return keyPairs
    }
}
