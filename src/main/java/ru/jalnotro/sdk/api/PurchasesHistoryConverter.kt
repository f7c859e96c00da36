package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.extension.toDonePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseResponse

private object PurchasesHistoryConverter : (Array<DonePurchaseResponse>) -> Array<DonePurchase> {
    override fun invoke(result: Array<DonePurchaseResponse>): Array<DonePurchase> {
        // Converts each response in order, so the result keeps the input's size; empty stays
        // empty.
        return result.map { donePurchaseResponse ->
            donePurchaseResponse.toDonePurchase()
        }.toTypedArray()
    }
}
