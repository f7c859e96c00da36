/*
 * Singleton exception; readResolve returns the same object, so Java deserialization yields no
 * second copy.
 */
package ru.jalnotro.sdk.exception

object DebugModeException : RuntimeException("Payments are not available in debug mode") {
    private fun readResolve(): Any = DebugModeException
}
