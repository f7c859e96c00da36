/*
 * Delivers the user id as an SdkRequestResult to the callback and returns a Cancellable for the
 * request.
 */
package ru.jalnotro.sdk.authorization

import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.model.SdkRequestResult

internal interface UserIdProvider {
    fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable
}
