package ru.rustore.sdk.pay.internal

import java.security.Signature
import ru.rustore.sdk.reactive.single.Single

/**
 * Prepares a verifier of [responseData] for the resolved key.
 */
internal class SignatureFlatMapper(
    private val publicKeyProvider: PublicKeyProvider,
    private val responseData: String,
) : (KeyPair) -> Single<Signature> {
    override fun invoke(key: KeyPair): Single<Signature> =
        Single.create(SignatureVerifier(publicKeyProvider, key, responseData))
}
