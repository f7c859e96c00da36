package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

/**
 * DEFAULT: the user has no order for the subscription.
 */
enum class SubscriptionStatus {
    DEFAULT,

    @SerializedName("active")
    ACTIVE,

    @SerializedName("expired")
    EXPIRED
}
