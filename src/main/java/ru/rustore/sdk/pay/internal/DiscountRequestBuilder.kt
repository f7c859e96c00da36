/*
 * Builds the JSON request that applies selected coupons and a bonus operation to a purchase's
 * discount, with the purchase id in the path.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

import ru.rustore.sdk.pay.model.PurchaseId

internal class DiscountRequestBuilder(
    val purchaseId: PurchaseId,
    private val requestFactory: DiscountRequestFactory,
    private val selectedCoupons: List<String>?,
    private val bonuses: BonusOperationType?
) : () -> PaymentRequest {

    override fun invoke(): PaymentRequest {
        val url = "v1/monetization/api/purchase/" + purchaseId.value + "/discount"

        val jsonBody = buildMap {
            put("selectedCoupons", selectedCoupons)
            val bonusesValue = bonuses?.let {
                // Bonuses are sent as an object whose state is the enum constant's name, for
                // example {"state": "X"} for a constant X.
                val value = mapOf("state" to it.name)
                JSONObject(value)
            }
            put("bonuses", bonusesValue)
        }

        return PaymentRequest.Json(url = url, jsonBody = JSONObject(jsonBody).toString())
    }
}
