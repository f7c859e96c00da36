/*
 * Sealed hierarchy of unchecked payment errors, so a when over it can cover every case. Each
 * subclass either fixes its own message or carries the purchase fields that were known when the
 * failure happened.
 */
package ru.rustore.sdk.pay.model

sealed class RuStorePaymentException(
    message: String? = null,
    cause: Throwable? = null,
) : RuntimeException(message, cause) {

    class RuStorePaymentCommonException(message: String) : RuStorePaymentException(message)

    class RuStorePayClientNotCreated(message: String) : RuStorePaymentException(message)

    class RuStorePayInvalidActivePurchase(message: String? = null) : RuStorePaymentException(message)

    /**
     * With no message, the code doubles as the message, so the exception always has a non-null
     * message.
     */
    class RuStorePaymentNetworkException(
        val code: String,
        message: String? = null,
    ) : RuStorePaymentException(message ?: code)

    class RuStorePaySignatureException : RuStorePaymentException("Invalid response signature")

    class EmptyPaymentTokenException : RuStorePaymentException("Payment token is empty")

    class ApplicationSchemeWasNotProvided :
        RuStorePaymentException("Meta-data sdk_pay_scheme_value was not provided")

    class ProductPurchaseCancelled(
        val purchaseId: PurchaseId?,
        val purchaseType: PurchaseType?,
        val productType: ProductType?,
    ) : RuStorePaymentException("Product purchase cancelled")

    /**
     * Every field is nullable because any of them may be unknown at failure time; the message
     * embeds the cause's message, giving "Product purchase failed: null" when the cause or its
     * message is null.
     */
    class ProductPurchaseException(
        val orderId: OrderId?,
        val purchaseId: PurchaseId?,
        val productId: ProductId?,
        val invoiceId: InvoiceId?,
        val quantity: Quantity?,
        val purchaseType: PurchaseType?,
        val sandbox: Boolean?,
        val productType: ProductType?,
        cause: Throwable?,
    ) : RuStorePaymentException("Product purchase failed: ${cause?.message}", cause)
}
