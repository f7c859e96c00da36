/*
 * Defines the authorization contract. Callers read the cached token or user directly, request
 * fetched or refreshed ones through callbacks, and subscribe to user changes until the returned
 * disposer is used. Authorization outcomes are reported back through the last three methods.
 */
package ru.jalnotro.sdk.authorization

import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.model.BazarUser

internal interface AuthorizationManager {

    fun addOnUserChangeListener(onUserChanged: (user: BazarUser?) -> Unit): ListenerDisposer

    fun getAccessToken(onGetToken: (accessToken: String?) -> Unit)

    fun getCurrentAccessToken(): String?

    fun getRefreshedAccessToken(onGetRefreshedToken: (accessToken: String?) -> Unit)

    fun getSelectedUser(): BazarUser?

    fun getSelectedUserFromMarket(loginIfAbsent: Boolean = true, onUserChanged: (user: BazarUser?) -> Unit)

    fun onAuthFailed(t: Throwable)

    fun onAuthSuccess(result: AuthResult)

    fun onShowAuthActivityFail()
}
