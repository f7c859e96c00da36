/*
 * Transaction step that puts a fragment in the pay container, tagged by its class's simple name.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

/**
 * Shows [fragment] over the current screen; back returns to it.
 */
internal class ShowFragmentAction(
    private val navigator: Navigator,
    private val fragment: Fragment,
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(R.id.pay_container, fragment, fragment::class.java.simpleName)
        // This back-stack entry lets a back press undo the replace.
        transaction.addToBackStack(null)
    }
}
