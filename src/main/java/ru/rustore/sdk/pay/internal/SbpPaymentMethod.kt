package ru.rustore.sdk.pay.internal

/** The fast payment system through a [bank] the user has bound by [bindingId]. */
internal data class SbpPaymentMethod(val bank: BankApp, val bindingId: BindingId) : PaymentMethod {
    override val type: String = "SBP_BINDING"
}
