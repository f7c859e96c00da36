/*
 * Wraps one session identifier, read from the JSON key "session_id".
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class BuyingSession(
    @SerializedName("session_id")
    val sessionId: String
)
