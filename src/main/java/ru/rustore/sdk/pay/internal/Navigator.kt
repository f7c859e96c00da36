package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Moves the pay sheet between its screens in [activity]'s R.id.pay_container and ends it.
 */
internal class Navigator(
    private val activity: FragmentActivity,
    private val router: PaySheetRouter,
) {

    fun showPaySheet() = show(PaySheetFragment(), addToBackStack = false)

    fun openSbp(method: PaymentMethodSbp) = show(BankAppsFragment.newInstance(method), addToBackStack = true)

    fun showPurchaseResult(purchase: Purchase) = show(PurchaseResultFragment.newInstance(purchase), addToBackStack = false)

    /** Opens a payment page or a bank app by [url]. */
    fun navigateTo(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Back: leaves a pushed screen, else closes the sheet with the result shown or cancelled. */
    fun back() {
        val fragmentManager = activity.supportFragmentManager
        val current = fragmentManager.findFragmentById(R.id.pay_container)
        when {
            fragmentManager.backStackEntryCount > 0 -> fragmentManager.popBackStack()
            current is PurchaseResultFragment -> finish(Result.success(current.purchase))
            else -> {
                val purchase = router.purchase
                finish(
                    Result.failure(
                        RuStorePaymentException.ProductPurchaseCancelled(
                            purchase?.purchaseId, purchase?.purchaseType, purchase?.productType,
                        )
                    )
                )
            }
        }
    }

    fun finish(result: Result<Purchase>) {
        router.publish(result)
        activity.finish()
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pay_container, fragment, fragment::class.java.simpleName)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
