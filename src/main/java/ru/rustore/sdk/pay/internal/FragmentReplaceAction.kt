/*
 * A fragment transaction step that sets fade animations for all four transitions and replaces the
 * content of pay_container with the given payment fragment. The fragment is tagged with the simple
 * name of PaymentFragment.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class FragmentReplaceAction(
    navigator: Navigator,
    private val fragment: PaymentFragment,
) : (FragmentTransaction) -> Unit {
    override fun invoke(fragmentTransaction: FragmentTransaction) {
        fragmentTransaction.setCustomAnimations(
            R.anim.sdk_pay_anim_fade_in,
            R.anim.sdk_pay_anim_fade_out,
            R.anim.sdk_pay_anim_fade_out,
            R.anim.sdk_pay_anim_fade_out,
        )
        fragmentTransaction.replace(
            R.id.pay_container,
            fragment,
            PaymentFragment::class.java.simpleName,
        )
    }
}
