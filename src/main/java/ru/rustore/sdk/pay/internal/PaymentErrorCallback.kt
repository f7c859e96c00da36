package ru.rustore.sdk.pay.internal

/** Hands a failed discount request's error to [handler]. */
internal class PaymentErrorCallback(
    private val handler: (Throwable) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = handler(error)
}
