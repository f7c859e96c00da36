/*
 * Parcelable price carrying a deprecated Float value and an exact BigDecimal value, plus its
 * currency sign.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

@Parcelize
data class Cost(
    @Deprecated(
        "Do not use, because Float value has not enough precision",
        ReplaceWith("this.valueExact", "import java.math.BigDecimal")
    )
    val value: Float,
    val valueExact: BigDecimal,
    val currencySign: String
) : Parcelable
