/*
 * After the next back stack change, shows the purchase result once by replacing the content of
 * pay_container with a result fragment whose arguments carry the given outcome.
 */
package ru.rustore.sdk.pay.internal

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import java.lang.ref.WeakReference

import ru.rustore.sdk.pay.R

internal class BackStackResultListener(
    private val fragmentManager: FragmentManager,
    private val navigatorRef: WeakReference<Navigator>,
    private val purchaseResult: PurchaseOutcome,
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        // Unregistering first keeps later back stack changes from opening the result again.
        fragmentManager.removeOnBackStackChangedListener(this)

        // If the navigator has been collected, nothing is shown.
        val navigator = navigatorRef.get() ?: return

        val resultFragment =
            PurchaseResultFragment().apply {
                arguments = bundleOf(
                    "purchaseResult" to purchaseResult,
                )
            }

        fragmentManager.beginTransaction()
            .replace(
                R.id.pay_container,
                resultFragment,
                PurchaseResultFragment::class.java.simpleName
            )
            .commit()
    }
}
