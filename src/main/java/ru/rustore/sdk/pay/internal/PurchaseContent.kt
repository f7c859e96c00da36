/*
 * Models the purchase screen state as either full content (purchase, payment options, active
 * method, image and title) or Empty.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface PurchaseContent {

    data class Content(
        val productPurchase: ProductPurchase,
        val methods: List<PaymentItem>,
        val activePayMethod: PaymentMethod?,
        val productImageUrl: String,
        val productTitle: String
    ) : PurchaseContent

    object Empty : PurchaseContent
}
