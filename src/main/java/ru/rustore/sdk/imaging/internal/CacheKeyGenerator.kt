/*
 * Turns a URL into a BitmapKey: the MD5 digest of the URL's bytes written as 32 lowercase hex
 * characters, two per byte.
 */
package ru.rustore.sdk.imaging.internal

import java.security.MessageDigest

class CacheKeyGenerator {
    fun generateCacheKey(url: String): BitmapKey {
        val messageDigest = MessageDigest.getInstance("MD5")
        val digest = messageDigest.digest(url.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }.let(::BitmapKey)
    }
}
