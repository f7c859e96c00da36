/*
 * Builds a PurchaseBindingViewModel from the binding id and purchase id, whatever class the
 * provider asks for.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseBindingViewModelFactory(
    private val bindingId: String,
    private val purchaseId: PurchaseId,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, so asking for another class fails only where the result is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PurchaseBindingViewModel(bindingId, purchaseId) as T
}
