/*
 * Turns a discount JSON object into a DiscountDto with optional coupons and bonuses sections and a
 * required summary. An absent coupons or bonuses object becomes a null field. A missing summary,
 * or any key read with a get call, makes the org.json getters throw JSONException. Summary amounts
 * are read as longs and bonus amounts as ints.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class DiscountDeserializer {
    fun deserialize(discountJson: JSONObject): DiscountDto {
        // optJSONObject returns null for an absent key, so these two sections may be missing
        // without failing.
        val couponsJsonObject = discountJson.optJSONObject("coupons")
        val bonusesJsonObject = discountJson.optJSONObject("bonuses")
        // Unlike the two above, summary is required: getJSONObject throws JSONException when it is
        // absent.
        val discountInfoJsonObject = discountJson.getJSONObject("summary")

        return DiscountDto(
            coupons = couponsJsonObject?.let { couponsJson ->
                val availableJson = couponsJson.getJSONArray("available")
                // When coupons is present, both its available and selected arrays must exist, and
                // an empty array gives an empty list. Each available entry must hold a
                // couponInterval object with startDate and endDate.
                val available = buildList {
                    for (i in 0 until availableJson.length()) {
                        val couponJson = availableJson.getJSONObject(i)
                        val couponInterval = couponJson.getJSONObject("couponInterval")
                        with(couponJson) {
                            add(
                                CouponDto(
                                    getString("id"),
                                    getLong("nominal"),
                                    getString("shortDescription"),
                                    CouponIntervalDto(
                                        couponInterval.getString("startDate"),
                                        couponInterval.getString("endDate")
                                    ),
                                    getString("status"),
                                    optStringOrNull("resolution"),
                                    getString("segment")
                                )
                            )
                        }
                    }
                }
                // Selected coupons keep only their id; for example, an array with one object whose
                // id is a becomes one SelectedCouponDto holding a.
                val selectedJson = couponsJson.getJSONArray("selected")
                val selected = buildList {
                    for (i in 0 until selectedJson.length()) {
                        add(SelectedCouponDto(selectedJson.getJSONObject(i).getString("id")))
                    }
                }
                CouponsDto(available, selected, couponsJson.getString("state"))
            },
            bonuses = bonusesJsonObject?.let { json ->
                BonusesDto(
                    json.getInt("availableBonuses"),
                    json.getString("state"),
                    json.optStringOrNull("lockReason"),
                    json.getInt("accrualAmount"),
                    json.getInt("withdrawAmount"),
                    json.getInt("availableForWithdrawal")
                )
            },
            summary = DiscountSummaryDto(
                discountInfoJsonObject.getLong("couponDiscount"),
                discountInfoJsonObject.getLong("bonusesDiscount"),
                discountInfoJsonObject.getLong("fullPrice"),
                discountInfoJsonObject.getLong("amountToPay"),
                discountInfoJsonObject.getLong("totalDiscount")
            )
        )
    }
}
