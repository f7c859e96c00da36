/*
 * Parcelable promotion with discount, discounted price and the period from startAt to endAt.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import java.math.BigDecimal
import java.util.Date
import kotlinx.parcelize.Parcelize

@Parcelize
data class Promotion(
    val id: String,
    val name: String,
    val discount: Int,
    val discountPrice: BigDecimal,
    val startAt: Date,
    val endAt: Date,
) : Parcelable
