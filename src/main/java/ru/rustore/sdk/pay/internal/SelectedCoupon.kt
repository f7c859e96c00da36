/*
 * Identifies one coupon the user has chosen, by its id.
 */
package ru.rustore.sdk.pay.internal

internal data class SelectedCoupon(
    val id: String
)
