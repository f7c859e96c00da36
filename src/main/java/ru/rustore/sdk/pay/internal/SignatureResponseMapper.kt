/*
 * Builds a chain that loads the public key named by the signature's key id. The key is passed with
 * the response data to the next step, and that outcome is mapped using the signature, the original
 * response and the holder.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map

internal class SignatureResponseMapper(
    private val signatureHolder: SignatureHolder,
    private val response: NetworkResponse
) : (SignatureData) -> Single<NetworkResponse> {

    override fun invoke(signature: SignatureData): Single<NetworkResponse> {
        val publicKeyProvider = signatureHolder.publicKeyProvider
        val keyId = signature.keyId
        val responseData = signature.responseData
        val keyStore = publicKeyProvider.getPublicKeyUseCase
        // A blank key id throws IllegalStateException before any key lookup starts.
        check(keyId.isNotBlank())
        // Stored key first, then resolved further if it is missing
        val publicKey = synchronized(keyStore) {
            Single.from(StoredKeyLoader(keyStore, keyId))
                .flatMap(PublicKeyFetcher(keyStore, keyId))
        }
        return publicKey
            .flatMap(SignatureFlatMapper(publicKeyProvider, responseData))
            .map(VerifiedResponseMapper(signature, response, signatureHolder))
    }
}
