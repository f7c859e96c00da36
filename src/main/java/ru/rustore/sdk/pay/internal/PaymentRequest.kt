package ru.rustore.sdk.pay.internal

/**
 * A request to the payment API: paths are relative to the host the request is sent to.
 */
internal sealed interface PaymentRequest {
    data class Get(val path: String, val params: Map<String, String>) : PaymentRequest

    data class Json(val url: String, val jsonBody: String) : PaymentRequest

    data class CatalogRequest(
        val path: String,
        val params: Map<String, String>,
        val jsonBody: String?,
    ) : PaymentRequest
}
