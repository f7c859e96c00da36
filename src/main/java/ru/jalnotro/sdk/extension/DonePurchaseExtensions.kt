/*
 * Turns a DonePurchaseResponse into a DonePurchase, mapping order and product through their
 * extensions and copying token and acknowledgedDate directly.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseResponse

/**
 * A null purchaseUserParams remains null.
 */
internal fun DonePurchaseResponse.toDonePurchase(): DonePurchase {
    return DonePurchase(
        token = token,
        order = order.toPurchaseOrder(),
        product = product.toDonePurchaseProduct(),
        acknowledgedDate = acknowledgedDate,
        purchaseUserParams = purchaseUserParams?.toPurchaseUserParams()
    )
}
