package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

/** The payment goes on at [url]: the failure opens it. */
internal class PaymentRedirectError(val url: Url) : Exception("Payment continues at ${url.value}")
