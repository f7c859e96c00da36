/*
 * Gson model of an order; amount is a BigDecimal, so decimal amounts avoid binary floating-point
 * rounding.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * isTest defaults to false in the Kotlin constructor.
 */
internal data class Order(
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("id") val id: String,
    @SerializedName("token") val token: String,
    @SerializedName("is_test") val isTest: Boolean = false
)
