/*
 * Groups one purchase's identifiers, status, purchase type and application info into an immutable
 * value.
 */
package ru.rustore.sdk.pay.internal

import java.io.Serializable

import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType

/**
 * Java serialization only succeeds at runtime if every property's type is serializable too.
 */
internal data class ApplicationPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val status: ApplicationPurchaseStatus,
    val purchaseType: PurchaseType,
    val applicationInfo: ApplicationInfo,
) : Serializable
