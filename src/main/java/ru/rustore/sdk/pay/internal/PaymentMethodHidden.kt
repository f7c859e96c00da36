package ru.rustore.sdk.pay.internal

/** A method the server offers but no list shows. */
internal object PaymentMethodHidden : PaymentMethod {
    override val type: String = "HIDDEN"
}
