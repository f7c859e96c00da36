package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the payment view model; the outcome it is given is kept as [dependencies].
 */
internal class PayViewModelFactory(
    val dependencies: PurchaseOutcome
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Builds a PaymentViewModel for any modelClass, so callers must request only
        // PaymentViewModel.
        return PaymentViewModel() as T
    }
}
