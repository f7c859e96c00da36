/*
 * Shared single instance; readResolve keeps identity comparisons working after the object is
 * deserialized.
 */
package ru.jalnotro.sdk.exception

object OrderTransferException : RuntimeException("Order was not transferred to the payment screen") {
    private fun readResolve(): Any = OrderTransferException
}
