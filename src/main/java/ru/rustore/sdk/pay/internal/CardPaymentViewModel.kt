package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel

/** The screen of a payment with a saved card; failures it finds go to [crashReporter]. */
internal class CardPaymentViewModel : ViewModel() {
    val crashReporter: CrashReporter = PaymentComponent.instance!!.crashReporter.value
}
