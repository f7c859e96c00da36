package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * The "body" object of a session answer, read with the client's JSON serializer.
 */
internal class HttpResponseDeserializingMapper(
    private val client: DeserializingHttpClient,
) : (NetworkResponse) -> JSONObject {
    override fun invoke(response: NetworkResponse): JSONObject =
        client.httpClient.sessionManager.networkApi.jsonSerializer(response.body).getJSONObject("body")
}
