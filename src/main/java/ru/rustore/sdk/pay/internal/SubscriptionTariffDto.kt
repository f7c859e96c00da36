/*
 * A value object for a subscription tariff whose equality compares all four fields.
 */
package ru.rustore.sdk.pay.internal

internal data class SubscriptionTariffDto(
    val price: Int,
    val periodType: String,
    val duration: Int,
    val tariffType: String
) {
}
