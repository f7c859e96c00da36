/*
 * Builds the return deep link for the payment flow from the app's configured scheme.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url

internal class BackUrlProvider(
    val dataSource: BackUrlDataSource
) {
    fun getBackUrl(): Url {
        val scheme = dataSource.params?.get("scheme") ?: throw RuStorePaymentException.ApplicationSchemeWasNotProvided()
        return Url("$scheme://rustore/sdkPay/back")
    }
}
