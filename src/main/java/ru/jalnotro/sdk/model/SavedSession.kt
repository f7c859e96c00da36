/*
 * Holds a product GUID together with its price as an exact BigDecimal.
 */
package ru.jalnotro.sdk.model

import java.math.BigDecimal

data class SavedSession(
    val productGuid: String,
    val price: BigDecimal
)
