/*
 * Turns a public-keys response into one id/value pair per array entry, kept in array order.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Reads `{"body":[{"id":..,"value":..},..]}`.
 */
internal object PublicKeysParser : (NetworkResponse) -> List<PublicKeyDto> {
    override fun invoke(response: NetworkResponse): List<PublicKeyDto> {
        // Throws JSONException if "body" isn't an array or an entry lacks id or value.
        val keys = JSONObject(response.body).getJSONArray("body")
        return (0 until keys.length()).map { index ->
            keys.getJSONObject(index).let { PublicKeyDto(it.getString("id"), it.getString("value")) }
        }
    }
}
