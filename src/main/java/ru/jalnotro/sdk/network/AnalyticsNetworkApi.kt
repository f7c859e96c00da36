/*
 * Declares the Retrofit endpoint that posts one analytics event as the request body; only the
 * status matters.
 */
package ru.jalnotro.sdk.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent

interface AnalyticsNetworkApi {

    @POST("/api/sdk/v1/analytics")
    suspend fun sendEvent(@Body event: SelfMadeAnalyticsEvent): Response<Void>
}
