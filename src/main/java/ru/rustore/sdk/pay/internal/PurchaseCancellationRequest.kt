/*
 * Builds the catalog request that cancels one purchase, with empty parameters and a null third
 * argument.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseCancellationRequest(
    private val purchaseId: PurchaseId
) : () -> PaymentRequest.CatalogRequest
{
    override fun invoke(): PaymentRequest.CatalogRequest // api/v1/purchases/{purchaseId}/cancellation
    {
        // Example: id "p7" gives "api/v1/purchases/p7/cancellation".
        return PaymentRequest.CatalogRequest("api/v1/purchases/" + purchaseId.value + "/cancellation",  emptyMap(), null)
    }
}
