/*
 * Carries the payment status alongside the message for a purchase that was not executed.
 */
package ru.jalnotro.sdk.exception

import ru.jalnotro.sdk.model.PaymentStatusType

class PurchaseNotExecutedException(message: String?, val status: PaymentStatusType) : RuntimeException(message)
