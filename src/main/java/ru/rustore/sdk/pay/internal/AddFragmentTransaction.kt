/*
 * Adds a PayContainerFragment to the pay container view within a fragment transaction, after first
 * letting the navigator prepare that same transaction.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class AddFragmentTransaction(
    private val navigator: Navigator,
    private val fragment: PayContainerFragment
): (FragmentTransaction) -> Unit {

    override fun invoke(fragmentTransaction: FragmentTransaction) {
        navigator.prepareTransaction(fragmentTransaction)
        fragmentTransaction.add(
            R.id.pay_container,
            fragment,
            PayContainerFragment::class.java.simpleName
        )
    }
}
