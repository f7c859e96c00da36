/*
 * Serializable request holding an order id, serialized under the name order_id.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ConfirmReq(@SerialName("order_id")val orderId: String)
