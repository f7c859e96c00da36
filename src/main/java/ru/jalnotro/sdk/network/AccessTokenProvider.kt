/*
 * Lets coroutines use the authorization manager's token calls. The two callback-based lookups
 * suspend until their callback fires, while the current token is read directly without suspending.
 */
package ru.jalnotro.sdk.network

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import ru.jalnotro.sdk.authorization.AuthorizationManager

/**
 * Оборачивает callback-API [AuthorizationManager] в suspend-функции для получения access token.
 */
internal class AccessTokenProvider(
    private val authorizationManager: AuthorizationManager
) {

    suspend fun getAccessToken(): String? {
        // Resumes with the callback's value, null included; a callback that never fires leaves the
        // caller suspended.
        return suspendCoroutine { continuation ->
            authorizationManager.getAccessToken { token ->
                continuation.resume(token)
            }
        }
    }

    fun getCurrentAccessToken(): String? {
        return authorizationManager.getCurrentAccessToken()
    }

    suspend fun getRefreshedAccessToken(): String? {
        return suspendCoroutine { continuation ->
            authorizationManager.getRefreshedAccessToken { token ->
                continuation.resume(token)
            }
        }
    }
}
