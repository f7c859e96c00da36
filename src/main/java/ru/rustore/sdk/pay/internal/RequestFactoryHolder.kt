package ru.rustore.sdk.pay.internal

/**
 * Holds one request factory and has no behavior.
 */
internal class RequestFactoryHolder(
    val requestFactory: RequestFactory,
)
