/*
 * Each call stores its plain body keyed by its callback. send then encrypts the body, fills in the
 * common parameters, signs the JSON and posts it to the base URL's /api path through one lazily
 * built OkHttp client. scheduleRetry moves the method's host list forward and sends again, or
 * reports the error once the list is used up. Response headers can carry the device's qimei ids,
 * which captureQimei saves.
 */
package com.renrinex.android.asdk.core.manager

import android.app.Application
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.ApiCallback
import com.renrinex.android.asdk.core.net.GzipInterceptor
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.utils.HttpCacheDir
import com.renrinex.android.asdk.core.utils.RequestEncryptor
import com.renrinex.android.asdk.core.utils.SystemInfo
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Sends the SDK's API calls: one POST per call to the current API host, the method and the
 * encrypted request in the body, switching host on failure until every host was tried.
 */
object NetManager {
    @JvmField
    val logger: Logger2 = LoggerFactory.getLogger("NetManagerLog")

    var packageName: String = ""
    var versionCode: String = ""
    var application: Application? = null
    var started = false

    // HttpDnsResolver's cache: last resolve time and addresses per host
    val pendingRequests: MutableMap<String, Long> = ConcurrentHashMap()
    val completedRequests: MutableMap<String, MutableList<InetAddress>> = ConcurrentHashMap()

    /**
     * Weak keys: a body stays only while its callback is referenced, and each retry rereads it
     * from here.
     */
    private val bodies: MutableMap<ApiCallback, String> = Collections.synchronizedMap(WeakHashMap())
    private var client: OkHttpClient? = null

    suspend fun prepare() {
        client()
    }

    @Synchronized
    private fun client(): OkHttpClient {
        // Built once under the lock; the 10 MB response cache (10 * 1024 * 1024 = 10,485,760
        // bytes) is added only when getHttpCacheDir returns a directory.
        return client ?: OkHttpClient.Builder()
            .dns(HttpDnsResolver())
            .addInterceptor(GzipInterceptor())
            .apply { (application ?: ASDKManager.app).let { HttpCacheDir.getHttpCacheDir(it) }?.let { cache(Cache(it, 10L * 1024 * 1024)) } }
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build().also { client = it }
    }

    fun buildRequestBuilder(url: String): Request.Builder {
        return Request.Builder().url(url)
            .header("User-Agent", SystemInfo.userAgentString ?: "")
            .header("Content-Type", "application/json; charset=UTF-8")
    }

    fun buildCommonParams(method: String): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        params["method"] = method
        params["package_name"] = packageName
        params["version_code"] = versionCode
        params["app_id"] = ASDKManager.getInitConfig()?.appId ?: ""
        // Seconds, not milliseconds: 12,345,678 ms gives "12345".
        params["ts"] = (System.currentTimeMillis() / 1000).toString()
        return params
    }

    @JvmStatic
    fun sendRequest(app: Application, method: String, body: String, callback: ApiCallback) {
        bodies[callback] = body
        // first = true restarts the host list. The method also serves as the host type, so
        // "init_asdk" uses the init hosts, "report" uses the report hosts, and every other method
        // uses the API hosts.
        send(0, method, app, HostManager.resolveHost(true, method), callback)
    }

    private fun send(retryType: Int, method: String, app: Application, baseUrl: String, callback: ApiCallback) {
        val body = bodies[callback] ?: ""
        val root = RequestEncryptor.buildEncryptedRequest(body, method)
        for ((key, value) in buildCommonParams(method)) {
            // Keys already in the encrypted request win over the common ones.
            if (!root.has(key)) root.put(key, value)
        }
        val content = root.toString()
        // The signature covers the final JSON text, so it must come after every put.
        val sign = ASDKManager.sign(content)
        val url = "$baseUrl/api"
        logger.debug("send $method to $url, try $retryType")
        val request = buildRequestBuilder(url).header("X-Sign", sign)
            .post(content.toRequestBody("application/json; charset=UTF-8".toMediaType())).build()
        client().newCall(request).enqueue(RetryCallback(retryType, baseUrl, method, app, url, callback, System.currentTimeMillis()))
    }

    fun scheduleRetry(retryType: Int, apiName: String, method: String, application: Application, url: String, listener: ApiCallback, e: IOException) {
        // apiName is compared with the current host, so several failures on one host move the
        // index only once.
        HostManager.switchHost(retryType, apiName, method)
        val next = HostManager.resolveHost(false, method)
        // Example with three hosts: failures on indexes 0, 1 and 2 leave index 3, so resolveHost
        // returns "", the body is dropped and the callback gets the last IOException.
        if (next.isEmpty()) {
            logger.warn("$method failed on every host, last: $url", e)
            bodies.remove(listener)
            listener.onFailure(e)
            return
        }
        send(retryType + 1, method, application, next, listener)
    }

    /**
     * The server returns the device's qimei with each answer once it has one.
     */
    fun captureQimei(response: Response) {
        // Saved when either header is present; a missing X-Qimei36 is passed as an empty string.
        val qimei = response.header("X-Qimei")
        val qimei36 = response.header("X-Qimei36")
        if (!qimei.isNullOrEmpty() || !qimei36.isNullOrEmpty()) {
            QimeiManager.getInstance().saveQimei(qimei, qimei36 ?: "")
        }
    }
}
