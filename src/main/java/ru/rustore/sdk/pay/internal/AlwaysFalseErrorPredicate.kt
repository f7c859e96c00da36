/*
 * Error predicate that rejects every throwable, always returning false.
 */
package ru.rustore.sdk.pay.internal

internal object AlwaysFalseErrorPredicate : (Throwable) -> Boolean {
    override fun invoke(p1: Throwable): Boolean = false
}
