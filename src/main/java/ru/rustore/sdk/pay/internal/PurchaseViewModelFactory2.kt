/*
 * Hands the lifecycle ViewModel machinery a PurchaseViewModel tied to a fixed purchase id.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseViewModelFactory2(
    private val purchaseId: PurchaseId,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the unchecked cast holds only when PurchaseViewModel is
        // requested.
        return PurchaseViewModel(purchaseId) as T
    }
}
