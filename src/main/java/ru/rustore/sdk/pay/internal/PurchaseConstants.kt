package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType as PurchaseTypeModel

internal object PurchaseConstants {

    /** The purchase type a new purchase is requested with. */
    enum class PurchaseType { ONE_STEP, TWO_STEP }

    /** How the pay screens create a purchase: [Default] is paid in one step. */
    enum class PurchaseType2(val purchaseType: PurchaseTypeModel) {
        Default(PurchaseTypeModel.ONE_STEP),
    }
}
