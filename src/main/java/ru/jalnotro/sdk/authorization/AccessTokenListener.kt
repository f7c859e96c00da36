/*
 * Pairs an access-token callback with whether it may trigger login.
 */
package ru.jalnotro.sdk.authorization

internal data class AccessTokenListener(
    val function: (accessToken: String?) -> Unit,
    val loginIfAbsent: Boolean
)
