/*
 * Lists the submit steps of a payment; only the phone step carries data, the operator name.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface PaymentSubmitStep {
    data class PhoneSubmit(val operatorName: String) : PaymentSubmitStep
    object CardSubmit : PaymentSubmitStep
    object WebSubmit : PaymentSubmitStep
    object QrSubmit : PaymentSubmitStep
    object OtpSubmit : PaymentSubmitStep
    object FinalizeSubmit : PaymentSubmitStep
}
