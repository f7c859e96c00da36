package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.subject.MutableStateSubject

/**
 * The last purchase event of the pay screens.
 */
internal class EventHolder {
    val events = MutableStateSubject<PurchaseEvents?>(null)

    fun onPurchaseEventChanged(event: PurchaseEvents) {
        events.value = event
    }
}
