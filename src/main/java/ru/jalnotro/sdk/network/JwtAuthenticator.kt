package ru.jalnotro.sdk.network

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Refreshes the access token when the server challenges a request sent with a Bearer token.
 * Uses double-check under synchronized
 * to avoid parallel refresh (Thread B uses token refreshed by A without calling refresh).
 */
internal class JwtAuthenticator(
    private val accessTokenProvider: AccessTokenProvider,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val tokenAtRequest = response.request.header("Authorization")?.removePrefix("Bearer")?.trim()

        // Only requests that carried a Bearer header are retried. Returning null tells OkHttp to
        // stop and deliver the challenge response as is.
        if (!isRequestWithAccessToken(response) || tokenAtRequest == null) {
            return null
        }

        // Locking on this instance serializes refreshes for all calls sharing this authenticator.
        synchronized(this) {
            val currentToken = accessTokenProvider.getCurrentAccessToken()

            if (currentToken.isNullOrBlank()) {
                return null
            }

            // Если кто-то другой (Поток А) уже успел обновить токен, пока Поток Б ждал в synchronized —
            // просто используем свежий токен для повтора запроса, не вызывая Refresh повторно.
            if (currentToken != tokenAtRequest) {
                return newRequest(response, currentToken)
            }

            // Blocks the OkHttp thread until the refresh completes. Any exception becomes null, so
            // the request is not retried.
            val refreshedToken = runBlocking { runCatching { accessTokenProvider.getRefreshedAccessToken() }.getOrNull() }
            if (refreshedToken == null) {
                return null
            }
            return newRequest(response, refreshedToken)
        }
    }

    /**
     * Matches the prefix only, on the request that received the challenge.
     */
    private fun isRequestWithAccessToken(response: Response): Boolean {
        val header = response.request.header("Authorization")
        return header != null && header.startsWith("Bearer")
    }

    /**
     * header() replaces any existing Authorization value instead of adding a second one.
     */
    private fun newRequest(response: Response, accessToken: String): Request {
        return response.request.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
    }
}
