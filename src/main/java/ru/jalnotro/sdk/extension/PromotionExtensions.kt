/*
 * Copies a promotion network response field by field into the Promotion model, with no conversion.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.Promotion
import ru.jalnotro.sdk.model.networkrequest.PromotionResponse

internal fun PromotionResponse.toPromotion() = Promotion(
    id = id,
    name = name,
    discount = discount,
    discountPrice = discountPrice,
    startAt = startAt,
    endAt = endAt
)
