package ru.rustore.sdk.pay.internal

/**
 * The URL scheme a bank app opens by.
 */
internal data class AppSchema(val value: String)
