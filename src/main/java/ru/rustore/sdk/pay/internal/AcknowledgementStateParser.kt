package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class AcknowledgementStateParser(
    val apiRequestConfig: ApiRequestConfig
) : Function1<NetworkResponse, Any?> {
    /**
     * Malformed JSON or a missing "body" object makes org.json throw JSONException.
     */
    override fun invoke(response: NetworkResponse): Any? {
        // The acknowledgement state is nested inside the "body" object of the response JSON
        val body = JSONObject(response.rawBody).getJSONObject("body")
        return JsonFieldReader.read(body, "acknowledgementState")
    }
}
