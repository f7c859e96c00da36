/*
 * Maps a pending network response to the JSON object under its top-level body key.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Reads the `body` of the purchase creation's answer.
 */
internal class DefaultProductPurchaseDtoMapper(
    private val jsonSerializer: (String) -> JSONObject,
) : (Single<NetworkResponse>) -> Single<JSONObject> {

    /**
     * A missing or non-object body makes getJSONObject throw inside the Single, which then fails.
     */
    override fun invoke(response: Single<NetworkResponse>): Single<JSONObject> =
        response.map { jsonSerializer(it.body).getJSONObject("body") }
}
