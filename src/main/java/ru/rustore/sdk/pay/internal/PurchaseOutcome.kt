/*
 * Models purchase results as a serializable sealed hierarchy with two branches, one for processing
 * a product purchase and one for confirming an application purchase. Each branch has success,
 * failure and cancelled cases. Success wraps the finished purchase, while failure and cancellation
 * keep whatever identifiers are set, and any of them may be null.
 */
package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity

internal sealed interface PurchaseOutcome : Serializable {

    sealed interface PurchaseProcessResult : PurchaseOutcome {
        data class ProcessSuccess(
            val value: ProductPurchase
        ) : PurchaseProcessResult

        /**
         * Only cause is non-null, so callers must handle null for every other field.
         */
        data class ProcessFailure(
            val purchaseId: PurchaseId?,
            val invoiceId: InvoiceId?,
            val orderId: OrderId?,
            val quantity: Quantity?,
            val productId: ProductId?,
            val purchaseType: PurchaseType?,
            val productType: ProductType?,
            val sandbox: Boolean?,
            val cause: Throwable
        ) : PurchaseProcessResult

        data class ProcessCancelled(
            val purchaseId: PurchaseId?,
            val purchaseType: PurchaseType?,
            val productType: ProductType?,
        ) : PurchaseProcessResult
    }

    sealed interface PurchaseConfirmResult : PurchaseOutcome {
        data class Success(
            val value: ApplicationPurchase
        ) : PurchaseConfirmResult

        /**
         * Unlike ProcessFailure, this keeps only the purchase type, purchase id and invoice id
         * alongside the cause.
         */
        data class Failure(
            val purchaseType: PurchaseType?,
            val purchaseId: PurchaseId?,
            val invoiceId: InvoiceId?,
            val cause: Throwable
        ) : PurchaseConfirmResult

        data class Cancelled(
            val purchaseId: PurchaseId?,
            val purchaseType: PurchaseType?,
        ) : PurchaseConfirmResult
    }
}
