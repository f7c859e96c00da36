package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

/** A started card payment: it is paid at [paymentUrl]. */
internal data class NewCardPurchaseParams(val purchaseType: PurchaseType, val paymentUrl: Url)
