/*
 * Payment status enumeration that holds a single value, CANCELLED.
 */
package ru.jalnotro.sdk.model

enum class PaymentStatusType {
    CANCELLED
}
