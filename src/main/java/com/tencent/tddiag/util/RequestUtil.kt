/*
 * Supports JSON-over-HTTP calls to the server with Gson conversion, HMAC-SHA256 signing, a
 * sequence counter, a server clock estimate and network checks. setEnvironment must run before
 * postRequest, because the lateinit host is prepended to every relative URL and reading it unset
 * throws. The server clock is kept as an offset from elapsedRealtime, so later changes to the wall
 * clock don't shift it. setServerTime replaces the first offset, which comes from the device
 * clock.
 */
package com.tencent.tddiag.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.tencent.tddiag.proguard.RetryInterceptor
import com.tencent.tddiag.proguard.UploadReporter
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object RequestUtil {

    private const val MAX_UTF8_BYTE_LENGTH = 4

    private val gson by lazy { Gson() }

    private val sequence = AtomicInteger(1)

    // seconds between the server clock and elapsedRealtime
    private var serverTimeOffset =
        System.currentTimeMillis() / 1000 - SystemClock.elapsedRealtime() / 1000

    // Shortens the string towards a limit on its UTF-8 byte length
    @JvmStatic
    fun cutTo(s: String, limit: Int): String = with(s) cut@{
        if (limit < MAX_UTF8_BYTE_LENGTH) {
            throw IllegalStateException("expect limit >= 4, but $limit")
        }
        // Each char encodes to at most 4 UTF-8 bytes, so with limit 100 a string of up to 25 chars
        // fits and is returned unchanged.
        if (length <= limit / MAX_UTF8_BYTE_LENGTH) {
            return@cut this
        }
        var res = this
        // Every char takes at least one byte, so more than limit chars can never fit.
        if (length > limit) {
            res = substring(0, limit)
        }
        val bytes = res.toByteArray(Charsets.UTF_8)
        if (bytes.size > limit) {
            // Keeps the first limit - 3 bytes, and a character split at that cut decodes as
            // U+FFFD. For example, with limit 10, "ééééééé" is 14 bytes; decoding 7 bytes gives
            // three é plus U+FFFD.
            res = String(bytes, 0, limit - 3, Charsets.UTF_8)
        }
        res
    }

    fun <T> fromJson(s: String, classOfT: Class<T>): T {
        // Gson returns null for empty input; throwing here keeps the return type non-null.
        return gson.fromJson(s, classOfT) ?: throw JsonSyntaxException("empty")
    }

    private lateinit var cgiHost: String

    /**
     * getAndIncrement yields distinct values across threads, starting at 1 on each process start.
     */
    fun generateSequence(): Long = sequence.getAndIncrement().toLong()

    @Throws(IOException::class)
    fun generateSignature(appId: String, appKey: String, content: String): Map<String, String> {
        return mapOf(
            "AppId" to appId,
            "Signature" to AlgorithmUtil.toHexString(AlgorithmUtil.getHmacSha256(content, appKey))
        )
    }

    fun getServerTime(): Long {
        // For example, an offset of 1000 and 50 s of uptime give 1050.
        return (SystemClock.elapsedRealtime() / 1000) + serverTimeOffset
    }

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return if (Build.VERSION.SDK_INT >= 29) {
            val network = manager?.activeNetwork
            val capabilities = manager?.getNetworkCapabilities(network)
            // On API 29 and later, no active network gives null capabilities and so false.
            capabilities?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } ?: false
        } else {
            manager?.activeNetworkInfo?.isAvailable ?: false
        }
    }

    fun isNetworkMetered(context: Context): Boolean {
        if (!isNetworkConnected(context)) {
            // Having no connection reports true, the same as a metered network.
            return true
        }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.isActiveNetworkMetered ?: true
    }

    @Throws(IOException::class)
    fun postRequest(
      url: String,
      headers: Map<String, String>,
      content: String,
      retryCount: Int = 0
    ): String {
      val body = RequestBody.create(
        "application/json; charset=utf-8".toMediaType(),
        content
      )
      val request = Request.Builder()
        .url(cgiHost + url)
        .post(body)
        .apply {
          for ((k, v) in headers) {
            addHeader(k, v)
          }
        }
        .build()

      // A new client is built per call, and the retry interceptor is added only when retryCount is
      // 2 or more.
      val client = OkHttpClient.Builder().apply {
        if (retryCount > 1) {
          addInterceptor(RetryInterceptor(retryCount))
        }
      }.build()

      // The HTTP status is not checked; any body is returned as text, and a null body raises
      // IOException.
      return client.newCall(request).execute().use { response ->
        response.body?.use { it.string() } ?: throw IOException("response.body() is null")
      }
    }

    fun setEnvironment(env: String) {
      cgiHost = env
    }

    fun setServerTime(serverTime: Long) {
        // A drift of more than 30 minutes (1800 s) from the device clock is reported, with the
        // signed difference in seconds.
        if (abs(serverTime - System.currentTimeMillis() / 1000) > 30 * 60) {
          UploadReporter.post(769, mapOf(
            "extra1" to (serverTime - System.currentTimeMillis() / 1000)
          ))
        }
        serverTimeOffset = serverTime - SystemClock.elapsedRealtime() / 1000
    }

    fun toJson(o: Any): String {
        return gson.toJson(o)
    }
}
