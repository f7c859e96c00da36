/*
 * Card binding data: the id and both icons are required, while number, system and bank name may be
 * null.
 */
package ru.rustore.sdk.pay.internal

internal data class BindingInfoDto(
    val bindingId: String,
    val bankIcon: String,
    val maskedNumber: String?,
    val paymentSystemIcon: String,
    val paymentSystem: String?,
    val bankName: String?
)
