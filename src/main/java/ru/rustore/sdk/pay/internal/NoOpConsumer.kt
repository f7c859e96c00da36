/*
 * Response handler that accepts a network response and does nothing with it.
 */
package ru.rustore.sdk.pay.internal

internal object NoOpConsumer : Function1<NetworkResponse, Unit> {
    override fun invoke(it: NetworkResponse) {
    }
}
