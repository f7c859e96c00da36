package ru.rustore.sdk.pay.internal

/** A payment bound to the user's account by [bindingId]. */
internal data class PaymentMethodBinding(val bindingId: BindingId) : PaymentMethod {
    override val type: String = "BINDING"
}
