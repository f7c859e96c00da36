/*
 * Converts an ActiveProductResponse from the network layer into an ActiveProduct by copying its
 * guid, id and name.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.ActiveProduct
import ru.jalnotro.sdk.model.networkrequest.ActiveProductResponse

internal fun ActiveProductResponse.toActiveProduct(): ActiveProduct {
    return ActiveProduct(
        guid = guid,
        id = id,
        name = name
    )
}
