package ru.rustore.sdk.pay.internal

/**
 * A server public key: its id and PEM text.
 */
internal data class KeyPair(
    val id: String,
    val value: String,
) {
    val pem: String get() = value
}
