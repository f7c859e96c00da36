/*
 * Sets up a fragment transaction that shows the subscription-update fragment in the pay container
 * with fade animations.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction

internal class PayFragmentTransactionAction(
    val fragment: SubscriptionUpdateFragment
) : Function1<FragmentTransaction, Unit> {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.let {
            // The arguments are enter, exit, pop-enter and pop-exit, so only entering uses the
            // move-up fade and the other three fade out.
            it.setCustomAnimations(
                ru.rustore.sdk.pay.R.anim.sdk_pay_anim_fade_in_move_up,
                ru.rustore.sdk.pay.R.anim.sdk_pay_anim_fade_out,
                ru.rustore.sdk.pay.R.anim.sdk_pay_anim_fade_out,
                ru.rustore.sdk.pay.R.anim.sdk_pay_anim_fade_out
            )
            // Replace takes out whatever fragment is in pay_container, and the tag is the class's
            // simple name.
            it.replace(
                ru.rustore.sdk.pay.R.id.pay_container,
                fragment,
                SubscriptionUpdateFragment::class.java.simpleName
            )
        }
    }
}
