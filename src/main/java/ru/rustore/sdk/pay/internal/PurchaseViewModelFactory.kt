/*
 * Creates a PurchaseViewModel for the given purchase id whatever class is requested, and casts it
 * unchecked to the requested type.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.PurchaseId

@Suppress("UNCHECKED_CAST")
internal class PurchaseViewModelFactory(
    private val purchaseId: PurchaseId,
): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PurchaseViewModel(
            purchaseId
        ) as T
    }
}
