package ru.rustore.sdk.pay.internal

internal object PurchaseConstants {

    /** The purchase type a new purchase is requested with. */
    enum class PurchaseType { ONE_STEP, TWO_STEP }
}
