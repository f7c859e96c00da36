package ru.rustore.sdk.pay.internal

import java.util.concurrent.TimeoutException
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * A store session that did not come in time is a lost connection; other errors pass unchanged.
 */
internal object StoreErrorMapper : (Throwable) -> Throwable {
    override fun invoke(error: Throwable): Throwable = when (error) {
        is TimeoutException -> RuStorePaymentException.RuStorePaymentNetworkException(NetworkApi.NO_CONNECTION, error.message)
        else -> error
    }
}
