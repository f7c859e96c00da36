package ru.rustore.sdk.pay.internal

/** A card the user has paid with before. */
internal object PaymentMethodCard : PaymentMethod {
    override val type: String = "CARD"
}
