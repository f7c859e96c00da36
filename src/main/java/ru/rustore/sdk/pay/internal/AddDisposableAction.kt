/*
 * Function adapter that adds each disposable it receives to the owning CouponViewModel's
 * disposables collection.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Disposable

internal class AddDisposableAction(
    private val owner: CouponViewModel,
) : Function1<Disposable, Unit> {
    override fun invoke(disposable: Disposable) {
        owner.disposables.add(disposable)
    }
}
