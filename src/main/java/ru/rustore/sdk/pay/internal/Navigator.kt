package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import org.json.JSONObject
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn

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

    /** Pays with the bank bound before as [bindingId], on the screen of the purchase being paid. */
    fun openBindingPayment(bindingId: BindingId, purchaseId: PurchaseId) = show(
        PurchaseWithSbpFragment().apply { arguments = bundleOf("bindingId" to bindingId, "purchaseId" to purchaseId) },
        addToBackStack = false,
    )

    fun showPurchaseResult(purchase: Purchase) = show(PurchaseResultFragment.newInstance(purchase), addToBackStack = false)

    /** A purchase that ended without a payment: [result] is shown, then handed to the purchase call. */
    fun showPurchaseResult(result: PurchaseOutcome, autoAnalytics: Boolean) =
        show(PurchaseResultFragment.newInstance(result), addToBackStack = false)

    /** Readies [transaction] for a screen put over the current one: back returns to that one. */
    fun prepareTransaction(transaction: FragmentTransaction) {
        transaction.addToBackStack(null)
    }

    /** The dialog shown over the sheet's screens, if any. */
    val bottomSheet: DialogFragment?
        get() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()

    fun navigate(fragment: Fragment, action: (FragmentTransaction) -> Unit) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        action(transaction)
        transaction.commit()
    }

    /** The purchase whose payment page [openUrl] opened, checked once the user is back. */
    private var pagePurchase: ProductPurchase? = null

    fun openUrl(url: Url) {
        pagePurchase = cachedDataSource.productPurchase
        navigateTo(url)
    }

    /** Back from a page [openUrl] opened: a paid purchase ends the screen's purchase with success. */
    fun onReturn() {
        val purchase = pagePurchase ?: return
        pagePurchase = null
        val component = PaymentComponent.instance ?: return
        component.sessionManager.value
            .request(PaymentRequest.Get("api/v1/purchases/${purchase.purchaseId.value}", emptyMap()))
            .map { response -> PurchaseMapper(JSONObject(response.body).getJSONObject("body")) }
            .subscribeOn(Dispatchers.io)
            .observeOn(Dispatchers.main)
            .subscribe(onSuccess = { current ->
                if (PurchaseStatusFilter(PurchaseStatusHandler())(current.status) == StatusCheckResult.Confirmed) {
                    showResult(PurchaseOutcome.PurchaseProcessResult.ProcessSuccess(purchase), isRepayment = false)
                }
            })
    }

    /** Shows the security check page at [url] in place of the current screen. */
    fun openSecurityCheck(url: Url) = SecurityCheckFragment().let { fragment ->
        fragment.arguments = bundleOf("securityCheckUrl" to url)
        navigate(fragment, ShowFragmentCallback(fragment))
    }

    /** The purchase's coupons, back to the sheet with back. */
    fun openCoupons() = show(CouponFragment(), addToBackStack = true)

    fun openNewCard(purchaseId: PurchaseId) = pay(purchaseId, PaymentMethodNewCard)

    fun openBinding(bindingId: BindingId, purchaseId: PurchaseId) =
        pay(purchaseId, PaymentMethodBinding(bindingId), JSONObject().put("bindingId", bindingId.value))

    /** Ends the screen's purchase with [result], for the interactor call that opened the screen. */
    fun showResult(result: PurchaseOutcome, isRepayment: Boolean) {
        PaymentComponent.instance?.purchaseResultRouter?.value?.publish(result, shouldCache = false)
    }

    /** Starts the payment from a screen that is no pay sheet fragment, and opens its page. */
    private fun pay(purchaseId: PurchaseId, method: PaymentMethod, extras: JSONObject = JSONObject()) {
        val component = PaymentComponent.instance ?: return
        component.sessionManager.value.startPayment(purchaseId, method.type, extras)
            .map { payment -> Url(payment.getString("paymentUrl")) }
            .subscribeOn(Dispatchers.io)
            .observeOn(Dispatchers.main)
            .subscribe(
                onError = { error ->
                    showResult(
                        PurchaseOutcome.PurchaseProcessResult.ProcessFailure(
                            purchaseId, null, null, null, null, null, null, null, error,
                        ),
                        isRepayment = false,
                    )
                },
                onSuccess = ::openUrl,
            )
    }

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
            current is SubscriptionUpdateFragment -> {
                val purchase = (current.viewModel.stateSubject.value as? PurchaseContent.Content)?.productPurchase
                showResult(
                    PurchaseOutcome.PurchaseProcessResult.ProcessCancelled(
                        purchase?.purchaseId, purchase?.purchaseType, purchase?.productType,
                    ),
                    isRepayment = false,
                )
            }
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
