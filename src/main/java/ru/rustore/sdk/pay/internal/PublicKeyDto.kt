/*
 * Pairs a public key's identifier with its value, both as strings.
 */
package ru.rustore.sdk.pay.internal

internal data class PublicKeyDto(
    val id: String,
    val value: String
)
