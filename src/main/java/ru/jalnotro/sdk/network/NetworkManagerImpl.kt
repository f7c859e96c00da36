/*
 * Builds two OkHttp clients and their Retrofit instances, which share one Gson, one logging
 * interceptor and one base-URL interceptor built from the StandManager. The private client also
 * gets JWT authorization from the AccessTokenProvider and backs the billing API. The public client
 * backs the analytics API. Everything is created in property initializers, which run in
 * declaration order, so gson and the interceptors must be declared before the clients, and the
 * clients before the Retrofit instances.
 */
package ru.jalnotro.sdk.network

import com.google.gson.GsonBuilder
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jalnotro.sdk.stand.StandManager
import java.util.concurrent.TimeUnit

internal class NetworkManagerImpl(
    accessTokenProvider: AccessTokenProvider,
    withLogs: Boolean,
    private val standManager: StandManager
) : NetworkManager {

    private val API_BASE_URL = "https://api.market.example"


    /**
     * Dates are written and parsed with this pattern, which has no zone offset.
     */
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .create()

    private val httpLoggingInterceptor = HttpLoggingInterceptor().also {
        // NONE turns logging off, but the interceptor still stays in both chains.
        it.level = if (withLogs) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }
    private val baseUrlInterceptor = BaseUrlInterceptor(standManager)
    private val authInterceptor = JwtAuthorizationInterceptor(accessTokenProvider)
    private val authenticator = JwtAuthenticator(accessTokenProvider)

    /**
     * Interceptors run in list order, so the logger sees each request after the stand's base URL
     * and the authorization interceptor have been applied. Only this client gets the authenticator.
     */
    private val clientPrivateApi = createClient(listOf(baseUrlInterceptor, authInterceptor, httpLoggingInterceptor), authenticator)
    private val clientPublicApi = createClient(listOf(baseUrlInterceptor, httpLoggingInterceptor))

    private val retrofitPrivateApi = buildRetrofit(clientPrivateApi)
    private val retrofitPublicApi = buildRetrofit(clientPublicApi)

    private val billingApi: NetworkBillingApi = retrofitPrivateApi.create(NetworkBillingApi::class.java)

    private val analyticsApi: AnalyticsNetworkApi = retrofitPublicApi.create(AnalyticsNetworkApi::class.java)

    private fun buildRetrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    private fun createClient(
        interceptors: List<Interceptor>,
        authenticator: Authenticator? = null,
    ): OkHttpClient {
        return getUnsafeOkHttpClientBuilder().apply {
            interceptors.forEach { addInterceptor(it) }
            // The public client passes null here, so it keeps OkHttp's default of not answering
            // auth challenges.
            authenticator?.let { authenticator(it) }
        }.build()
    }

    private fun getUnsafeOkHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        // callTimeout bounds the whole call, including retries and reading the body, while the
        // connect, read and write timeouts keep OkHttp's defaults.
        builder.callTimeout(15, TimeUnit.MINUTES)
        return builder
    }

    override val analyticsNetworkApi: AnalyticsNetworkApi get() = analyticsApi

    override val networkBillingApi: NetworkBillingApi get() = billingApi
}
