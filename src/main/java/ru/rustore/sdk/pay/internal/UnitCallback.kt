/*
 * A singleton discount callback that ignores its argument and returns Unit.
 */
package ru.rustore.sdk.pay.internal

internal object UnitCallback : Function1<Discount, Unit> {
    override fun invoke(it: Discount) = Unit
}
