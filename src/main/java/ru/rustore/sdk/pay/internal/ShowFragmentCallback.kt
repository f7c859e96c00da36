/*
 * Transaction step that replaces the pay container's fragment, tagged by its class's simple name,
 * without a back-stack entry, so back skips the replaced screen.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

/**
 * Shows [fragment] in place of the current screen.
 */
internal class ShowFragmentCallback(private val fragment: Fragment) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(R.id.pay_container, fragment, fragment::class.java.simpleName)
    }
}
