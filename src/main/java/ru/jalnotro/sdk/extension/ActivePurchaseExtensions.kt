/*
 * Builds an ActivePurchase from its network response, passing token through and converting the
 * nested product and order with their own mapping extensions.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.ActivePurchaseResponse

/**
 * A null purchaseUserParams stays null because of the safe call, so the mapper runs only when
 * params are present.
 */
internal fun ActivePurchaseResponse.toActivePurchase(): ActivePurchase {
    return ActivePurchase(
        token = token,
        product = product.toActiveProduct(),
        order = order.toPurchaseOrder(),
        purchaseUserParams = purchaseUserParams?.toPurchaseUserParams()
    )
}
