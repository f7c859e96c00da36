/*
 * Attaches a bearer token to outgoing requests, blocking the OkHttp thread until the token
 * provider answers, so every call waits for that lookup.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the Bearer access token to each request when one is available.
 */
internal class JwtAuthorizationInterceptor(
    private val tokenProvider: AccessTokenProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking on the IO dispatcher holds this network thread until the suspend lookup
        // completes; a null token sends the request unchanged.
        val token = runBlocking(Dispatchers.IO) { tokenProvider.getAccessToken() }

        val newRequest: Request? = token?.let {
            chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $it")
                .build()
        }

        return chain.proceed(newRequest ?: chain.request())
    }
}
