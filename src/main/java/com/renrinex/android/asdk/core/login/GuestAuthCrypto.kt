/*
 * Encrypts the guest uid and token with an AES-256 GCM key kept in the Android keystore and stores
 * them as Base64 strings in private shared preferences. saveGuestAuth encrypts both values through
 * encrypt, which gets the key from getOrCreateKey. decrypt reverses the layout that encrypt writes
 * and reads the IV from the first 12 bytes. If saving fails, both entries are removed.
 */
package com.renrinex.android.asdk.core.login

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.renrinex.android.asdk.core.ASDKManager
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object GuestAuthCrypto {
    private const val KEY_ALIAS = "asdk_guest_auth_key"
    private const val PREF_NAME = "asdk_guest_auth"
    private const val PREF_GUEST_UID_CIPHER = "guest_uid_cipher"
    private const val PREF_GUEST_TOKEN_CIPHER = "guest_token_cipher"
    private const val AES_GCM_NO_PADDING = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BIT_LENGTH = 128

    fun saveGuestAuth(uid: String, token: String) {
        // An empty uid or token skips saving and leaves any stored pair untouched.
        if (uid.isEmpty() || token.isEmpty()) return
        // Both values are encrypted before apply runs, so an exception from either means this call
        // writes nothing.
        runCatching {
            ASDKManager.app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_GUEST_UID_CIPHER, encrypt(uid))
                .putString(PREF_GUEST_TOKEN_CIPHER, encrypt(token))
                .apply()
        }.onFailure {
            clearGuestAuth()
        }
    }

    fun clearGuestAuth() {
        ASDKManager.app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(PREF_GUEST_UID_CIPHER)
            .remove(PREF_GUEST_TOKEN_CIPHER)
            .apply()
    }

    // Output is Base64 of the IV followed by the ciphertext.
    fun encrypt(plainText: String): String {
        val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        // The cipher generates the IV during init; decrypt assumes it is IV_SIZE bytes, the size
        // used for keystore GCM.
        val iv = cipher.iv
        val cipherBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        val combined = ByteArray(iv.size + cipherBytes.size)
        System.arraycopy(iv, 0, combined, 0, iv.size)
        System.arraycopy(cipherBytes, 0, combined, iv.size, cipherBytes.size)
        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    fun decrypt(cipherText: String): String {
        val combined = Base64.decode(cipherText, Base64.NO_WRAP)
        // Input of 12 bytes or fewer has no ciphertext after the IV, so an empty string is
        // returned without decrypting.
        if (combined.size <= IV_SIZE) return ""
        val iv = combined.copyOfRange(0, IV_SIZE)
        val cipherBytes = combined.copyOfRange(IV_SIZE, combined.size)
        val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)
        // The tag length must match the 128-bit tag GCM added during encryption; a different key
        // or altered bytes make doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(TAG_BIT_LENGTH, iv))
        return String(cipher.doFinal(cipherBytes), Charsets.UTF_8)
    }

    fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Every call reuses the same alias, so stored values can be decrypted for as long as this
        // keystore entry exists.
        val existing = keyStore.getKey(KEY_ALIAS, null) as? SecretKey
        if (existing != null) return existing

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }
}
