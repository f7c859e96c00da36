package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Keeps the SDK's own errors; any other failure becomes a common payment error that names it.
 */
internal object ProductPurchaseErrorMapper {
    fun map(error: Throwable): Throwable =
        error as? RuStorePaymentException ?: RuStorePaymentException.RuStorePaymentCommonException(error.toString())
}
