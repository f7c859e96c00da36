package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.subject.MutableStateSubject

/**
 * The last purchase and payment events of the pay screens.
 */
internal class EventHolder {
    val events = MutableStateSubject<PurchaseEvents?>(null)
    val paymentEvents = MutableStateSubject<PaymentEvents?>(null)

    fun update(event: PaymentEvents) = paymentEvents.emit(event)
}
