package ru.rustore.sdk.pay.internal

/** A bound SBP bank as analytics lists it. */
internal object SavedSbpBankNameFormatter : (SbpPaymentMethod) -> CharSequence {
    override fun invoke(method: SbpPaymentMethod): CharSequence = method.bankInfo.text
}
