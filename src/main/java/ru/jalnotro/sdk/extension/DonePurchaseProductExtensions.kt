package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.DonePurchaseProduct
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseProductResponse

/**
 * Copies guid, id and name unchanged from the response.
 */
internal fun DonePurchaseProductResponse.toDonePurchaseProduct(): DonePurchaseProduct {
    return DonePurchaseProduct(
        guid = guid,
        id = id,
        name = name
    )
}
