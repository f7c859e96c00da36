/*
 * Public purchase API. Each method goes through the component's session manager, either
 * authorising first or sending an authorised request, and turns the resulting Single into a Task
 * for the caller. JSON responses carry their payload under a top-level body object. purchase
 * chains four steps: creating the purchase, re-reading a confirmed one or opening the pay sheet,
 * checking the final status, and reducing errors to two exception types.
 */
package ru.rustore.sdk.pay

import org.json.JSONObject
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.internal.AcknowledgementStateParser
import ru.rustore.sdk.pay.internal.AcknowledgementStateParser2
import ru.rustore.sdk.pay.internal.ApiRequestConfig
import ru.rustore.sdk.pay.internal.BasePaymentComponent
import ru.rustore.sdk.pay.internal.JsonFieldReader
import ru.rustore.sdk.pay.internal.PaymentRequest
import ru.rustore.sdk.pay.internal.ProductCatalogGatewayHostProvider
import ru.rustore.sdk.pay.internal.PurchaseCancellationRequest
import ru.rustore.sdk.pay.internal.PurchaseConstants
import ru.rustore.sdk.pay.internal.PurchaseMapper
import ru.rustore.sdk.pay.internal.PurchaseStatusFilter
import ru.rustore.sdk.pay.internal.PurchaseStatusHandler
import ru.rustore.sdk.pay.internal.SessionAvailabilityCheck
import ru.rustore.sdk.pay.internal.StatusCheckResult
import ru.rustore.sdk.pay.internal.UnavailableResultMapper
import ru.rustore.sdk.pay.internal.toTask
import ru.rustore.sdk.pay.model.AcknowledgementState
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.onErrorReturn

/**
 * The constructor is internal, so code outside the module reaches this object through the client's
 * purchaseInteractor property.
 */
public class PurchaseInteractor internal constructor(
    private val component: BasePaymentComponent,
) {

    /**
     * Available when a payment session with a pay token can be opened.
     */
    public fun getPurchaseAvailability(): Task<PurchaseAvailabilityResult> =
        component.sessionManager.value
            .authorize { session -> Single.just(session) }
            .map(SessionAvailabilityCheck)
            .onErrorReturn(UnavailableResultMapper)
            .toTask()

    /**
     * The user's purchases of this app, of [productType] only when given.
     */
    public fun getPurchases(productType: ProductType? = null): Task<List<Purchase>> {
        // A given type adds one parameter holding the enum name; null sends an empty map, so no
        // filter is applied.
        val params = productType?.let { mapOf("productType" to it.name) } ?: emptyMap()
        // Reads body.purchases as an array, and a missing key makes JSONObject throw and fails the
        // task. Elements are mapped from index 0 to length minus one, so the server's order is
        // kept, and an empty array gives an empty list.
        return component.sessionManager.value
            .request(PaymentRequest.Get("api/v1/purchases", params))
            .map { response ->
                val purchases = JSONObject(response.body).getJSONObject("body").getJSONArray("purchases")
                (0 until purchases.length()).map { PurchaseMapper(purchases.getJSONObject(it)) }
            }
            .toTask()
    }

    /**
     * Creates the purchase of [params], has it paid on the pay sheet and succeeds once the server
     * reports it paid; an unpaid or failed purchase ends in
     * [RuStorePaymentException.ProductPurchaseException], a sheet closed by back in
     * [RuStorePaymentException.ProductPurchaseCancelled].
     */
    public fun purchase(
        params: ProductPurchaseParams,
        preferredPurchaseType: PreferredPurchaseType = PreferredPurchaseType.ONE_STEP,
    ): Task<ProductPurchaseResult> {
        // Matching is by name, so every PreferredPurchaseType name must exist in the internal
        // PurchaseType. A missing name throws IllegalArgumentException here, synchronously and
        // before any request, rather than failing the Task.
        val purchaseType = PurchaseConstants.PurchaseType.valueOf(preferredPurchaseType.name)
        // The purchase is created inside authorize with logging off. An error that is neither of
        // the two purchase exceptions reaches mapError below, for example a network or JSON
        // failure. There it becomes a ProductPurchaseException built from params, with the
        // purchase id, invoice id, purchase type, sandbox flag and product type left null.
        return component.sessionManager.value
            .authorize { component.purchaseRepository.value.purchase(params, purchaseType, enableLogging = false) }
            .flatMap { productPurchase ->
                // an unpaid purchase is paid on the pay sheet, which ends with the purchase as it stands
                when (productPurchase.purchaseStatus?.let(PurchaseStatusFilter(PurchaseStatusHandler()))) {
                    // A purchase already confirmed at creation is re-read from the server by id
                    // and the sheet is not opened. A null status falls to else, like any
                    // unconfirmed status. Both branches yield a purchase that the map below checks
                    // again.
                    StatusCheckResult.Confirmed -> component.sessionManager.value
                        .request(PaymentRequest.Get("api/v1/purchases/${productPurchase.purchaseId.value}", emptyMap()))
                        .map { response -> PurchaseMapper(JSONObject(response.body).getJSONObject("body")) }
                    else -> component.paySheetRouter.value.open()
                }
            }
            .map { purchase ->
                when (PurchaseStatusFilter(PurchaseStatusHandler())(purchase.status)) {
                    // The when has no else branch, so Confirmed and NotConfirmed must be all the
                    // results the filter can return.
                    StatusCheckResult.Confirmed -> ProductPurchaseResult(
                        orderId = purchase.orderId,
                        purchaseId = purchase.purchaseId,
                        productId = purchase.productId,
                        invoiceId = purchase.invoiceId,
                        purchaseType = purchase.purchaseType,
                        productType = purchase.productType,
                        quantity = purchase.quantity,
                        sandbox = purchase.sandbox,
                    )
                    // Throwing inside map fails the Single, and mapError keeps this exception as
                    // it is, along with the status text in its cause.
                    StatusCheckResult.NotConfirmed -> throw RuStorePaymentException.ProductPurchaseException(
                        purchase.orderId, purchase.purchaseId, purchase.productId, purchase.invoiceId,
                        purchase.quantity, purchase.purchaseType, purchase.sandbox, purchase.productType,
                        RuStorePaymentException.RuStorePaymentCommonException(
                            "Purchase ${purchase.purchaseId.value} is ${purchase.status}"
                        ),
                    )
                }
            }
            .mapError { error ->
                error as? RuStorePaymentException.ProductPurchaseException
                    ?: error as? RuStorePaymentException.ProductPurchaseCancelled
                    ?: RuStorePaymentException.ProductPurchaseException(
                        params.orderId, null, params.productId, null, params.quantity,
                        null, null, null, error,
                    )
            }
            .toTask()
    }

    /**
     * Whether the developer's server has acknowledged the purchase [purchaseId].
     */
    public fun getPurchaseAcknowledgementState(purchaseId: PurchaseId): Task<AcknowledgementState> {
        // A new parser is built on each call. Its result is cast to String?, so a non-null result
        // that is not a String throws ClassCastException and fails the task.
        val parser = AcknowledgementStateParser(ApiRequestConfig(component.networkApi.value, JsonFieldReader))
        // Requests the purchase's acknowledgement path, then a second parser, created with the
        // crash reporter, turns the extracted string into an AcknowledgementState.
        return component.sessionManager.value
            .request(PaymentRequest.Get("api/v1/purchases/${purchaseId.value}/acknowledgement", emptyMap()))
            .map { response ->
                AcknowledgementStateParser2(component.crashReporter.value)
                    .parseAcknowledgementState(parser(response) as String?)
            }
            .toTask()
    }

    /**
     * Cancels the unpaid purchase [purchaseId].
     */
    public fun cancelPurchase(purchaseId: PurchaseId): Task<Unit> {
        // Unlike the other calls, this one passes an explicit host from a new
        // ProductCatalogGatewayHostProvider. The empty map discards the response, so success
        // carries only Unit.
        return component.sessionManager.value
            .request(PurchaseCancellationRequest(purchaseId)(), ProductCatalogGatewayHostProvider().getHost())
            .map { }
            .toTask()
    }
}
