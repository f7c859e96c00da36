package ru.rustore.sdk.pay.internal

/** No discount change: the request was not made, or failed and the screen went back to its state. */
internal object DiscountErrorNone : DiscountError
