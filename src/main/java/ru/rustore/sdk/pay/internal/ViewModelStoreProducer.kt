/*
 * Returns the ViewModelStore of whatever owner the wrapped producer gives on each call.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(
    private val ownerProducer: ViewModelOwnerProducer
) : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
