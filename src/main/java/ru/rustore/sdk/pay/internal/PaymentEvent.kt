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
    internal data class PaymentFinished(
        val purchaseResult: PurchaseOutcome,
    ) : PaymentEvent

    /**
     * Cancelled and pending events carry no payload, unlike PaymentFinished.
     */
    internal object PaymentCancelled : PaymentEvent

    internal object PaymentPending : PaymentEvent
}
