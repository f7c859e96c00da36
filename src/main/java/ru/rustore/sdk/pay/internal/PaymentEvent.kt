package ru.rustore.sdk.pay.internal

/**
 * События платежа
 */
internal sealed interface PaymentEvent {
    /**
     * Завершение платежа
     *
     * @property purchaseResult Платеж
     */
    data class PaymentFinished(
        val purchaseResult: PurchaseOutcome,
    ) : PaymentEvent

    /**
     * Cancelled and pending events carry no payload, unlike PaymentFinished.
     */
    object PaymentCancelled : PaymentEvent

    object PaymentPending : PaymentEvent
}
