package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

/**
 * A started payment from the mobile phone account, confirmed on the page at [redirectUrl].
 */
internal data class PurchaseWithMobilePhone(
    val purchaseId: PurchaseId,
    val purchaseType: PurchaseType,
    val redirectUrl: Url,
)
