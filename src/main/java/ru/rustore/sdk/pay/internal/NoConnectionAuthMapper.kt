/*
 * Turns a payment network exception with code NO_CONNECTION into UNAUTHORIZED; every other error,
 * of any type or code, is rethrown unchanged.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

internal object NoConnectionAuthMapper : (Throwable) -> UserAuthorizationStatus {
    override fun invoke(error: Throwable): UserAuthorizationStatus = when (error) {
        is RuStorePaymentException.RuStorePaymentNetworkException -> when (error.code) {
            "NO_CONNECTION" -> UserAuthorizationStatus.UNAUTHORIZED
            else -> throw error
        }

        else -> throw error
    }
}
