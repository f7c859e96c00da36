package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url

/**
 * Moves the pay sheet between its screens in [activity]'s R.id.pay_container and ends it.
 */
internal class Navigator(
    private val activity: FragmentActivity,
    private val router: PaySheetRouter,
    private val cachedDataSource: CachedDataSource,
) {

    fun showPaySheet() = show(PaySheetFragment(), addToBackStack = false)

    /** The fast payment system's bank apps of the method [bindingId]. */
    fun openBankApp(bindingId: BindingId) = show(BankAppsFragment.newInstance(bindingId), addToBackStack = true)

    fun openWallet(purchaseId: PurchaseId) = redirect(purchaseId, PaymentMethodWallet.type)

    fun openRedirect(purchaseId: PurchaseId) = redirect(purchaseId, PaymentMethodRedirect.type)

    /** Pays with the bank bound before as [bindingId]. */
    fun openBindingPayment(bindingId: BindingId, purchaseId: PurchaseId) =
        redirect(purchaseId, SbpPaymentMethod.TYPE, JSONObject().put("bindingId", bindingId.value))

    fun showPurchaseResult(purchase: Purchase) = show(PurchaseResultFragment.newInstance(purchase), addToBackStack = false)

    /** A purchase that ended without a payment: [result] is shown, then handed to the purchase call. */
    fun showPurchaseResult(result: PurchaseOutcome, autoAnalytics: Boolean) =
        show(PurchaseResultFragment.newInstance(result), addToBackStack = false)

    /** Opens a payment page or a bank app by [url]. */
    fun navigateTo(url: Url) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.value)))
    }

    /** Back: leaves a pushed screen, else closes the sheet with the result shown or cancelled. */
    fun back() {
        val fragmentManager = activity.supportFragmentManager
        val current = fragmentManager.findFragmentById(R.id.pay_container)
        when {
            fragmentManager.backStackEntryCount > 0 -> fragmentManager.popBackStack()
            current is PurchaseResultFragment -> finish(current.result)
            else -> {
                val purchase = cachedDataSource.productPurchase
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

    private fun redirect(purchaseId: PurchaseId, type: String, extras: JSONObject = JSONObject()) {
        val current = activity.supportFragmentManager.findFragmentById(R.id.pay_container) as? PayFragment ?: return
        current.startPayment(purchaseId, type, extras) { paymentUrl -> navigateTo(paymentUrl) }
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pay_container, fragment, fragment::class.java.simpleName)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
