/*
 * Data carrier that names the chosen coupon by its id.
 */
package ru.rustore.sdk.pay.internal

internal data class SelectedCouponDto(
    val id: String,
)
