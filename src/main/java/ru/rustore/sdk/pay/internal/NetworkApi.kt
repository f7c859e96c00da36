/*
 * Sends payment API requests over HTTPS and returns the response along with its signature headers.
 * `execute` runs `send` on the IO dispatcher and then passes the response and `SignatureData` to a
 * `SignatureResponseMapper` built from the held signature holder. `executeUnsigned` takes the same
 * path but drops the signature and skips the mapper. `send` chooses the method, query and body
 * from the request kind, sets up TLS with the injected trust manager, timeouts and token, and lets
 * the hook adjust the connection. It then reads the answer through the logger and turns HTTP
 * errors and I/O failures into `RuStorePaymentNetworkException`.
 */
package ru.rustore.sdk.pay.internal

import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import org.json.JSONObject
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * HTTPS client of the payment API. Every answer but the public keys must carry a signature
 * (headers [HEADER_KEY_ID], [HEADER_SIGNATURE]) that verifies against the server's public key.
 */
internal class NetworkApi(
    private val trustManager: Lazy<X509TrustManager>,
    private val signatureHolder: Lazy<SignatureHolder>,
    private val logger: ResponseLogger,
    private val hook: HttpsConnectionHook,
) {
    /** The open payment session, kept here for the requests made with this client. */
    val sessionStorage = SessionManager.SessionStorage()

    /**
     * Parses a raw string into a `JSONObject`, with the same throwing behaviour as the
     * `JSONObject` string constructor.
     */
    val jsonSerializer: (String) -> JSONObject = ::JSONObject

    /**
     * The signature mapper is built per response from `signatureHolder.value`, so the holder is
     * created lazily on the first signed answer. It runs after `send` on the IO dispatcher.
     */
    fun execute(baseUrl: String, request: PaymentRequest, payToken: String?): Single<NetworkResponse> =
        Single.from { send(baseUrl, request, payToken) }
            .subscribeOn(Dispatchers.io)
            .flatMap { (response, signature) ->
                SignatureResponseMapper(signatureHolder.value, response)(signature)
            }

    /**
     * Only for the public keys themselves, which cannot be checked with a key not yet known.
     */
    fun executeUnsigned(baseUrl: String, request: PaymentRequest): Single<NetworkResponse> =
        Single.from { send(baseUrl, request, null).first }.subscribeOn(Dispatchers.io)

    /**
     * Each call opens its own connection and always disconnects it, whether it returns or throws.
     */
    private fun send(baseUrl: String, request: PaymentRequest, payToken: String?): Pair<NetworkResponse, SignatureData> {
        // A null body means GET. `Json` always posts. `CatalogRequest` posts even without a body,
        // sending an empty string then.
        val (path, params, body) = when (request) {
            is PaymentRequest.Get -> Triple(request.path, request.params, null)
            is PaymentRequest.Json -> Triple(request.url, emptyMap(), request.jsonBody)
            is PaymentRequest.CatalogRequest -> Triple(request.path, request.params, request.jsonBody ?: "")
        }
        // Keys and values are form-encoded in UTF-8, e.g. `{"a b": "1"}` becomes `a+b=1`.
        val query = params.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        val url = URL(baseUrl + path + if (query.isEmpty()) "" else "?$query")
        // A failure to open the connection is reported with the same `NO_CONNECTION` code as I/O
        // failures during the exchange.
        val connection = try {
            url.openConnection() as HttpsURLConnection
        } catch (e: IOException) {
            throw RuStorePaymentException.RuStorePaymentNetworkException(NO_CONNECTION, e.message)
        }
        try {
            // A new TLS context is built per request, with only the injected trust manager and
            // default key managers and randomness.
            connection.sslSocketFactory = SSLContext.getInstance("TLS")
                .apply { init(null, arrayOf(trustManager.value), null) }
                .socketFactory
            connection.hostnameVerifier = url.hostnameVerifier()
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            // The bearer token is set only when given; unsigned requests never send one.
            payToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            // The hook sees the connection after the shared headers are set and before any body is
            // written.
            hook.onBeforeRequest(connection)
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is written as bytes in the platform's default charset, though the
                // header declares UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val response = connection.readResponse(logger)
            // The error code comes from the body's JSON `code` field, or else the HTTP status. For
            // example, a 404 with a non-JSON body gives code `"404"` and a null message.
            if (response.code >= 400) {
                val code = runCatching { JSONObject(response.body).getString("code") }.getOrNull()
                throw RuStorePaymentException.RuStorePaymentNetworkException(
                    code ?: response.code.toString(),
                    runCatching { JSONObject(response.body).getString("message") }.getOrNull(),
                )
            }
            // Missing signature headers become empty strings rather than null.
            val signature = SignatureData(
                keyId = connection.getHeaderField(HEADER_KEY_ID).orEmpty(),
                responseData = response.body,
                signature = connection.getHeaderField(HEADER_SIGNATURE).orEmpty(),
            )
            return response to signature
        } catch (e: IOException) {
            throw RuStorePaymentException.RuStorePaymentNetworkException(NO_CONNECTION, e.message)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val HEADER_KEY_ID = "Signature-Key-Id"
        const val HEADER_SIGNATURE = "Signature"
        const val NO_CONNECTION = "NO_CONNECTION"
        /**
         * Applies separately to connecting and to reading, so one request can take up to about 60
         * seconds.
         */
        private const val TIMEOUT_MILLIS = 30_000
    }
}
