/*
 * Wraps one RequestFactory so it can be handed over as a single holder.
 */
package ru.rustore.sdk.pay.internal

internal class RequestFactoryContainer(val requestFactory: RequestFactory)
