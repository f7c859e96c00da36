package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The security check page's error text as the SDK reports it.
 */
internal object WebErrorMapper {
    fun map(errorResponse: String): RuStorePaymentException =
        RuStorePaymentException.RuStorePaymentCommonException("Security check failed: $errorResponse")
}
