package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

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

    fun navigate(fragment: Fragment, action: (FragmentTransaction) -> Unit) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        action(transaction)
        transaction.commit()
    }

    fun openUrl(url: Url) = navigateTo(url.value)

    /** Shows the security check page at [url] in place of the current screen. */
    fun openSecurityCheck(url: Url) = SecurityCheckFragment().let { fragment ->
        fragment.arguments = bundleOf("securityCheckUrl" to url)
        navigate(fragment, ShowFragmentCallback(fragment))
    }

    fun openNewCard(purchaseId: PurchaseId) = pay(purchaseId, PaymentMethodNewCard.type)

    fun openWallet(purchaseId: PurchaseId) = pay(purchaseId, PaymentMethodWallet.type)

    fun openBinding(bindingId: BindingId, purchaseId: PurchaseId) = pay(purchaseId, PaymentMethodBinding(bindingId).type, bindingId)

    fun openSbp(bindingId: BindingId, purchaseId: PurchaseId) = pay(purchaseId, "SBP_BINDING", bindingId)

    /** Ends the screen's purchase with [result], for the interactor call that opened the screen. */
    fun showResult(result: PurchaseOutcome, isRepayment: Boolean) {
        PaymentComponent.instance?.purchaseResultRouter?.value?.publish(result, shouldCache = false)
    }

    private fun pay(purchaseId: PurchaseId, type: String, bindingId: BindingId? = null) {
        val component = PaymentComponent.instance ?: return
        component.sessionManager.value.startPayment(purchaseId, type, bindingId)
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
