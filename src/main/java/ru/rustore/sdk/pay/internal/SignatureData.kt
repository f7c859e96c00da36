package ru.rustore.sdk.pay.internal

/**
 * A signed answer: the id of the server key, the signed text and its Base64 SHA256withRSA signature.
 */
internal data class SignatureData(
    val keyId: String,
    val responseData: String,
    val signature: String,
)

internal typealias SignatureData2 = SignatureData
