/*
 * Computes HMAC, MD5 and SHA-1 digests of strings, byte arrays or files, and turns raw digest
 * bytes into Base64 or lowercase hex text. Each public wrapper picks a JCA algorithm name and
 * hands it to one of three private helpers, which look up a MessageDigest or Mac. Lookup and key
 * failures are rethrown as IOException, so callers handle one checked exception type. Strings are
 * encoded as UTF-8 bytes before hashing.
 */
package com.tencent.tddiag.util

import android.util.Base64
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AlgorithmUtil {

  /**
   * Lookup table indexed by a 4-bit nibble value from 0 to 15.
   */
  private val HEX_DIGITS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  )

  @JvmStatic
  @Throws(IOException::class)
  fun getHmacSha1(msg: String, key: String): ByteArray = getHmac("HmacSHA1", msg, key)

  @JvmStatic
  @Throws(IOException::class)
  fun getHmacSha256(msg: String, key: String): ByteArray = getHmac("HmacSHA256", msg, key)

  @JvmStatic
  @Throws(IOException::class)
  fun getMd5(file: File): ByteArray = getDigest("MD5", file)

  @JvmStatic
  @Throws(IOException::class)
  fun getMd5(bytes: ByteArray): ByteArray = getDigest("MD5", bytes)

  @JvmStatic
  @Throws(IOException::class)
  fun getMd5(data: String): ByteArray = getDigest("MD5", data.toByteArray())

  @JvmStatic
  @Throws(IOException::class)
  fun getSha1(data: String): ByteArray = getDigest("SHA-1", data.toByteArray())

  /**
   * NO_WRAP keeps the output on one line with no trailing newline.
   */
  @JvmStatic
  fun toBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

  @JvmStatic
  fun toHexString(bytes: ByteArray): String {
    val sb = StringBuilder()
    for (b in bytes) {
      // Each byte gives two characters, high nibble first; masking with 0x0f drops the sign
      // extension, so byte -1 (0xff) becomes "ff" and not a negative index.
      sb.append(HEX_DIGITS[(b.toInt() shr 4) and 0x0f])
      sb.append(HEX_DIGITS[b.toInt() and 0x0f])
    }
    return sb.toString()
  }

  @JvmStatic
  @Throws(IOException::class)
  private fun getDigest(algorithm: String, file: File): ByteArray {
    val digest: MessageDigest
    try {
      digest = MessageDigest.getInstance(algorithm)
    } catch (e: NoSuchAlgorithmException) {
      throw IOException(e)
    }

    // Hashing the file in 32 KiB chunks keeps memory use flat for large files.
    val bytes = ByteArray(32 * 1024)
    return file.inputStream().use { stream ->
      while (true) {
        val read = stream.read(bytes)
        if (read == -1) {
          break
        } else {
          digest.update(bytes, 0, read)
        }
      }
      // This returns from getDigest directly, and use still closes the stream first.
      return digest.digest()
    }
  }

  @JvmStatic
  @Throws(IOException::class)
  private fun getDigest(algorithm: String, bytes: ByteArray): ByteArray {
    val digest: MessageDigest
    try {
      digest = MessageDigest.getInstance(algorithm)
    } catch (e: NoSuchAlgorithmException) {
      throw IOException(e)
    }
    return digest.digest(bytes)
  }

  @JvmStatic
  @Throws(IOException::class)
  private fun getHmac(macAlg: String, msg: String, key: String): ByteArray {
    try {
      val mac = Mac.getInstance(macAlg)
      // The key string's bytes are the raw HMAC key; an empty key makes SecretKeySpec throw
      // IllegalArgumentException, which is not wrapped in IOException.
      mac.init(SecretKeySpec(key.toByteArray(), macAlg))
      return mac.doFinal(msg.toByteArray())
    } catch (e: NoSuchAlgorithmException) {
      throw IOException(e)
    } catch (e: InvalidKeyException) {
      throw IOException(e)
    }
  }
}
