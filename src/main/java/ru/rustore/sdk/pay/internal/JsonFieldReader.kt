package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Reads one text field of a response object; null when it is absent or JSON null.
 */
internal object JsonFieldReader {
    fun read(obj: JSONObject, key: String): String? = obj.optNullableString(key)

    /** The text of a response's body, as ProductPurchaseDtoDeserializer gives it. */
    data class ResponseText(val text: String)
}

/**
 * The field reader under the name the request configs hold it by.
 */
internal typealias ResponseDeserializer = JsonFieldReader
