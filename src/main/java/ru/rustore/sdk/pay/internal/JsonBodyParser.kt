/*
 * Turns a network response into a model by passing the "body" object of its JSON text to the data
 * source's deserializer.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class JsonBodyParser(
    val dataSource: RemoteDataSource
) : Function1<NetworkResponse, Any> {
    override fun invoke(result: NetworkResponse): Any {
        val jsonString = result.body
        // Throws JSONException if the text is not a JSON object or has no "body" object.
        val bodyJson = JSONObject(jsonString).getJSONObject("body")
        return dataSource.deserializer.deserialize(bodyJson)
    }
}
