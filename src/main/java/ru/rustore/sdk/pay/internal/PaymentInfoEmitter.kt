/*
 * Callback that completes the wrapped Single successfully with the payment info string it
 * receives.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.SingleEmitter

internal class PaymentInfoEmitter(
    val emitter: SingleEmitter<String>,
) : (String) -> Unit {

    override fun invoke(paymentInfo: String) {
        emitter.success(paymentInfo)
    }
}
