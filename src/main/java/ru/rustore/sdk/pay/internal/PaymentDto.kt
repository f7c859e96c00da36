package ru.rustore.sdk.pay.internal

/** A payment the server started for a purchase, as received; [url] is the payment page, if any. */
internal data class PaymentDto(
    val purchaseId: String,
    val invoiceId: String,
    val url: String?,
    val purchaseType: String,
)
