package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.PublishSubject

/**
 * The payment method the user chose last, and each new choice.
 */
internal class LastUsedPaymentMethodRepository {
    @Volatile
    var selectedMethod: PaymentMethod? = null
    val mSubject = PublishSubject<PaymentMethod>()

    /** The last choice as a state; PaymentStateCleaner resets it to null. */
    val lastUsedPaymentMethodFlow = MutableStateSubject<PaymentMethod?>(null)
}
