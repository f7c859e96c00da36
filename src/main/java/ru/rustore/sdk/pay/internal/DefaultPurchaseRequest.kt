/*
 * Builds the purchase-creation request from the caller's parameters. It sends the request to the
 * current session's payment base URL with the session's pay token. Without a session it fails
 * before any network call.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.Single

/**
 * Creates the purchase of [productPurchaseParams] on the payment server with the open session.
 */
internal class DefaultPurchaseRequest(
    private val httpClient: NetworkApi,
    private val productPurchaseParams: ProductPurchaseParams,
    private val purchaseType: PurchaseConstants.PurchaseType,
    enableLogging: Boolean,
) : () -> Single<NetworkResponse> {

    override fun invoke(): Single<NetworkResponse> {
        // A missing session yields an error Single rather than a thrown exception, so the caller's
        // onError handles it.
        val session = httpClient.sessionStorage.session.get()
            ?: return Single.error(RuStorePaymentException.RuStorePaymentCommonException("No payment session"))
        // Quantity defaults to 1. Optional fields that are null are left out of the body, because
        // JSONObject.put with a null value removes the key.
        val body = JSONObject()
            .put("productId", productPurchaseParams.productId.value)
            .put("quantity", productPurchaseParams.quantity?.value ?: 1)
            .put("orderId", productPurchaseParams.orderId?.value)
            .put("developerPayload", productPurchaseParams.developerPayload?.value)
            .put("appUserId", productPurchaseParams.appUserId?.value)
            .put("appUserEmail", productPurchaseParams.appUserEmail?.value)
            .put("purchaseType", purchaseType.name)
        return httpClient.execute(session.paymentBaseUrl, PaymentRequest.Json("api/v1/purchases", body.toString()), session.payToken)
    }
}
