package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Every model is built from the same dependencies object.
 */
class PayViewModelFactory(
    val dependencies: PurchaseOutcome
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Builds a PaymentViewModel for any modelClass, so callers must request only
        // PaymentViewModel.
        return PaymentViewModel(dependencies) as T
    }
}
