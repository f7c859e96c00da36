package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class FragmentReplaceAction2(
    private val router: Navigator,
    private val fragment: PaySheetFragment,
) : (FragmentTransaction) -> Unit {

    /**
     * The navigator prepares the transaction first. The fragment is tagged with PaySheetFragment's
     * simple class name.
     */
    override fun invoke(transaction: FragmentTransaction) {
        router.prepareTransaction(transaction)
        with(transaction) {
            add(R.id.pay_container, fragment, PaySheetFragment::class.java.simpleName)
        }
    }
}
