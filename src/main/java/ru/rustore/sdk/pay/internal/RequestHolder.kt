/*
 * Wraps a request factory so it can be passed as one holder.
 */
package ru.rustore.sdk.pay.internal

internal class RequestHolder(
    val requestFactory: RequestFactory,
)
