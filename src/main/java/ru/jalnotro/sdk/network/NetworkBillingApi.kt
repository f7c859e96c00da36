/*
 * Declares the Retrofit endpoints for billing: it lists unconfirmed or confirmed in-app orders and
 * subscriptions, acknowledges them, and pages products and subscriptions by cursor. List and page
 * methods return Call objects the caller must execute or enqueue, while acknowledgements are
 * suspend functions with no result.
 */
package ru.jalnotro.sdk.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query
import ru.jalnotro.sdk.model.RemoteMarketProductsPage
import ru.jalnotro.sdk.model.RemoteSubscriptionsPage
import ru.jalnotro.sdk.model.networkrequest.ActivePurchaseResponse
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseResponse
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse

internal interface NetworkBillingApi {

    /**
     * The is_confirmed filter is fixed in the path, so only application_id is added; Retrofit
     * merges both into one query string.
     */
    @GET("/api/sdk/v1/orders/subscriptions?is_confirmed=false")
    fun getSubscriptionsToAcknowledge(@Query("application_id") applicationId: String): Call<Array<OrderSubscriptionResponse>>

    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=false")
    fun getActivePurchases(@Query("application_id") applicationId: String): Call<Array<ActivePurchaseResponse>>

    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=true")
    fun getPurchasesHistory(@Query("application_id") applicationId: String): Call<Array<DonePurchaseResponse>>

    /**
     * Acknowledges by purchase token on a route outside the /api/sdk prefix, unlike the
     * order-and-product form below.
     */
    @PATCH("/api/v1/orders_in_apps/{purchaseToken}")
    suspend fun acknowledgePurchaseDeprecated(
        @Path("purchaseToken") productToken: String,
        @Query("application_id") applicationId: String
    )

    @PATCH("/api/sdk/v1/orders/{orderId}/in_apps/{productId}")
    suspend fun acknowledgeProduct(
        @Path("orderId") orderId: String,
        @Path("productId") productId: String,
        @Query("application_id") applicationId: String
    )

    /**
     * The cursor is always sent, so the caller must pass a value even for the first page.
     */
    @GET("/api/sdk/v2/applications/{applicationId}/in_apps")
    fun getProductsPage(
        @Path("applicationId") applicationId: String,
        @Query("size") size: Int,
        @Query("cursor") cursor: String
    ): Call<RemoteMarketProductsPage>

    @GET("/api/sdk/v2/applications/{applicationId}/subscriptions")
    fun getSubscriptionsPage(
        @Path("applicationId") applicationId: String,
        @Query("size") size: Int,
        @Query("cursor") cursor: String
    ): Call<RemoteSubscriptionsPage>

    @PATCH("/api/sdk/v1/orders/{orderId}/subscriptions/{subscriptionId}")
    suspend fun acknowledgeSubscription(
        @Path("orderId") orderId: String,
        @Path("subscriptionId") subscriptionId: String,
        @Query("application_id") applicationId: String
    )

    /**
     * With no leading slash, Retrofit resolves this path against the base URL's path rather than
     * the host root.
     */
    @GET("api/sdk/v1/orders/subscriptions/active")
    fun getActiveUserSubscriptions(
        @Query("application_id") applicationId: String
    ): Call<Array<OrderSubscriptionResponse>>
}
