package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.Quantity

/**
 * What a product purchase buys, by product kind.
 */
internal sealed interface PurchaseDetails : Serializable

internal data class ConsumableDetails(val quantity: Quantity) : PurchaseDetails
