/*
 * Copies the id, token and test flag of a purchase order response into PurchaseOrder.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.PurchaseOrder
import ru.jalnotro.sdk.model.networkrequest.PurchaseOrderResponse

internal fun PurchaseOrderResponse.toPurchaseOrder() = PurchaseOrder(
    id = id,
    token = token,
    isTest = isTest
)
