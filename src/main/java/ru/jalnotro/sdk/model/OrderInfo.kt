/*
 * Parcelable order data (ID, token, test flag) that can travel between Android components.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderInfo(
    val orderId: String,
    val token: String,
    val isTest: Boolean
): Parcelable
