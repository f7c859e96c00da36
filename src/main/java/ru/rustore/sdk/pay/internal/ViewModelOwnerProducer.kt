package ru.rustore.sdk.pay.internal

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The pay screens of one activity share their view models: the owner is the fragment's activity.
 */
internal class ViewModelOwnerProducer(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = fragment.requireActivity()
}
