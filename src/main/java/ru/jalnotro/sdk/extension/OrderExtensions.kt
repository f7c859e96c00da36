/*
 * Maps an Order to OrderInfo, passing id, token and isTest positionally.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.OrderInfo
import ru.jalnotro.sdk.model.networkrequest.Order

internal fun Order.toOrderInfo(): OrderInfo {
    return OrderInfo(
        id,
        token,
        isTest
    )
}
