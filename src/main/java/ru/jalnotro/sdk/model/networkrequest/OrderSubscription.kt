/*
 * Subscription status and next payment date read by Gson; both are nullable, so either may be
 * absent.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

internal data class OrderSubscription(
    @SerializedName("status") val status: SubscriptionStatus?,
    @SerializedName("next_payment_date") val nextPaymentDate: Date?
)
