/*
 * Reads the purchase id from a network reply whose body object holds a purchaseId string; a
 * missing key makes JSONObject throw.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class PurchaseIdParser(
    private val source: PurchaseApiDependencies2
) : (NetworkResponse) -> PurchaseIdDto {

    override fun invoke(response: NetworkResponse): PurchaseIdDto {
        return JSONObject(response.jsonString)
            .getJSONObject("body")
            .getString("purchaseId")
            .let { PurchaseIdDto(id = it) }
    }
}
