/*
 * Formats a BigDecimal as a price string with at most two decimals, or wraps it into a Cost
 * together with its float value.
 */
package ru.jalnotro.sdk.utlis

import ru.jalnotro.sdk.model.Cost
import java.math.BigDecimal
import java.text.DecimalFormat

fun BigDecimal.formatPrice(): String {
    // With zero to two fraction digits, 12.50 prints as "12.5" and 3 prints as "3".
    val format = DecimalFormat("0.##")
    format.minimumFractionDigits = 0
    format.maximumFractionDigits = 2
    format.isGroupingUsed = true

    return format.format(this)
}

fun BigDecimal.toCost(currency: String = "\u20bd"): Cost {
    return Cost(toFloat(), this, currency)
}
