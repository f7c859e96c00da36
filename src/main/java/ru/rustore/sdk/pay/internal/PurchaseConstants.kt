package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

internal object PurchaseConstants {

    /** How the pay screens create a purchase: [Default] is paid in one step. */
    enum class PurchaseType2(val purchaseType: PurchaseType) {
        Default(PurchaseType.ONE_STEP),
    }
}
