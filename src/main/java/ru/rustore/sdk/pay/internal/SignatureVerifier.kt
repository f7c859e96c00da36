/*
 * Prepares an RSA SHA-256 Signature for verification with a public key and emits it through a
 * Single, already fed with the signed data.
 */
package ru.rustore.sdk.pay.internal

import java.security.PublicKey
import java.security.Signature
import ru.rustore.sdk.reactive.single.SingleEmitter

internal class SignatureVerifier(
    private val repository: PublicKeyProvider,
    private val publicKeyHolder: KeyPair,
    private val signedData: String,
) : (SingleEmitter<Signature>) -> Unit {

    override fun invoke(emitter: SingleEmitter<Signature>) {
        val signatureResult = runCatching {

            val javaPublicKeyFactory = repository.javaPublicKeyFactory

            val rsaPublicKey: PublicKey = PublicKeyParser.parsePublicKey(publicKeyHolder)

            val signature = Signature.getInstance(
                "SHA256withRSA"
            )
            signature.initVerify(rsaPublicKey)

            // Kotlin's toByteArray encodes as UTF-8, so the signature being checked must cover the
            // UTF-8 bytes.
            signature.update(signedData.toByteArray())

            signature
        }

        // Any failure, such as a bad key or an unknown algorithm, is sent as an error, and success
        // is emitted only when there was none.
        signatureResult.exceptionOrNull()?.let { emitter.error(it) }
        if (signatureResult.isSuccess) emitter.success(signatureResult.getOrThrow())
    }
}
