/*
 * Reads a discount answer: parses the body text, takes its body object and deserializes it.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class DiscountResponseMapper(
    private val remoteDataSource: DiscountRemoteDataSource,
) : (NetworkResponse) -> DiscountDto {
    /**
     * Throws when the text is not JSON or lacks a body object.
     */
    override fun invoke(response: NetworkResponse): DiscountDto =
        remoteDataSource.deserializer.deserialize(JSONObject(response.body).getJSONObject("body"))
}
