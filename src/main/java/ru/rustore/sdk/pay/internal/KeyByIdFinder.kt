/*
 * Returns the first KeyPair whose id equals keyId. If no key matches, it throws
 * IllegalStateException naming the id.
 */
package ru.rustore.sdk.pay.internal

internal class KeyByIdFinder(private val keyId: String) : (List<KeyPair>) -> KeyPair
{
    override fun invoke(keys: List<KeyPair>) : KeyPair
    {
        val keyPair = keys.find { it.id == keyId }

        if (keyPair != null) {
            return keyPair
        } else
        {
            throw kotlin.IllegalStateException("Invalid signature. Not found key by id:" + keyId)
        }
    }
}
