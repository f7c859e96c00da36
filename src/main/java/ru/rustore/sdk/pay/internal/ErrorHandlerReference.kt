/*
 * Function adapter that passes each throwable it receives to PurchaseBindingViewModel.handleError,
 * usable wherever a (Throwable) -> Unit callback is expected.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorHandlerReference(
    private val receiver: PurchaseBindingViewModel,
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        receiver.handleError(throwable)
    }
}
