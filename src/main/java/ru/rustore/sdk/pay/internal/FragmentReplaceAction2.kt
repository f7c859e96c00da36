package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class FragmentReplaceAction2(
    private val router: Navigator,
    private val fragment: PaySheetFragment,
) : (FragmentTransaction) -> Unit {

    /**
     * attach() on the transaction runs first. The fragment is tagged with PaySheetFragment's
     * simple class name.
     */
    override fun invoke(transaction: FragmentTransaction) {
        with(router) {
            transaction.attach()
            with(transaction) {
                c(R.id.pay_container, fragment, PaySheetFragment::class.java.simpleName)
            }
        }
    }
}
