/*
 * Turns a PEM-wrapped public key string into an RSA PublicKey. It strips the armour lines and
 * newlines, Base64-decodes the rest and reads it as an X.509 encoded key.
 */
package ru.rustore.sdk.pay.internal

import android.util.Base64

import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

internal object PublicKeyParser {

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun parsePublicKey(publicKey: KeyPair): PublicKey {
        // The regex matches newline characters, so the Base64 body ends up on one line.
        val pubKeyPEM = publicKey.pem
            .replace("\\n".toRegex(), "")
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
        // Invalid Base64 throws IllegalArgumentException here, and a malformed key fails later in
        // generatePublic with InvalidKeySpecException.
        val keySpecPKCS8 = X509EncodedKeySpec(Base64.decode(pubKeyPEM, Base64.DEFAULT))
        val keyFactoryRSA = KeyFactory.getInstance("RSA")
        return keyFactoryRSA.generatePublic(keySpecPKCS8)
    }
}
