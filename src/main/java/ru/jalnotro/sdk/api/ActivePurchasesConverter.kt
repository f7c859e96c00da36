/*
 * Converts an array of ActivePurchaseResponse into an ActivePurchase array, one element at a time
 * with toActivePurchase, keeping order and size; empty input gives an empty array.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.extension.toActivePurchase
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.ActivePurchaseResponse

private object ActivePurchasesConverter : (Array<ActivePurchaseResponse>) -> Array<ActivePurchase> {
    override fun invoke(result: Array<ActivePurchaseResponse>): Array<ActivePurchase> {
        return result.map { activePurchaseResponse ->
            activePurchaseResponse.toActivePurchase()
        }.toTypedArray()
    }
}
