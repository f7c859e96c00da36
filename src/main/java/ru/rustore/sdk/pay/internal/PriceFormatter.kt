/*
 * Formats an amount in hundredths of a ruble as a ruble price string.
 */
package ru.rustore.sdk.pay.internal

import java.math.BigDecimal

internal object PriceFormatter {

    /**
     * For example, 15000 gives "150 ₽" and 1510 gives "15,10 ₽".
     */
    fun formatRubles(value: Long): String {
        return BigDecimal(value)
            .movePointLeft(2)
            .toString()
            .replace(oldChar = '.', newChar = ',')
            .replace(",00", "") + " ₽"
    }
}
