/*
 * Purchase states split by purchase kind; the sealed Serializable parent lets code hold or pass
 * any of the three enums as one type.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

/**
 * Status of a purchase; each purchase kind has its own set.
 */
sealed interface PurchaseStatus : Serializable

enum class ProductPurchaseStatus : PurchaseStatus {
    INVOICE_CREATED, CANCELLED, PROCESSING, REJECTED, EXPIRED, PAID, CONFIRMED, REFUNDED, REVERSED,
}

enum class SubscriptionPurchaseStatus : PurchaseStatus {
    INVOICE_CREATED, CANCELLED, PROCESSING, REJECTED, EXPIRED, ACTIVE, PAUSED, TERMINATED, CLOSED,
}

/**
 * Same constant names as ProductPurchaseStatus, but a separate enum type, so constants of the two
 * types are never equal.
 */
enum class ApplicationPurchaseStatus : PurchaseStatus {
    INVOICE_CREATED, CANCELLED, PROCESSING, REJECTED, EXPIRED, PAID, CONFIRMED, REFUNDED, REVERSED,
}
