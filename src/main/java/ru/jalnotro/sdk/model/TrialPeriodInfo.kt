/*
 * Trial length in days with its Cost, made Parcelable through @Parcelize.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrialPeriodInfo(
    val days: Int,
    val cost: Cost,
) : Parcelable
