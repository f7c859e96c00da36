/*
 * Shows the pay sheet for the cached product purchase. It fetches the purchase, then either opens
 * the server's security check or fills in the title, amount, receipt e-mail and coupon link before
 * loading the payment methods. A tapped method goes to the purchase flow, which gets the loading
 * toggle and this fragment's disposable list, so work it starts is disposed with the view. Request
 * failures end the sheet through `PayFragment`.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.AppUserEmail
import ru.rustore.sdk.pay.model.Url

/**
 * The pay sheet: the product, its price and the server's payment methods; a tapped method goes
 * through the purchase flow.
 */
internal class PaySheetFragment : PayFragment(R.layout.sdk_pay_sheet_fragment) {

    /**
     * Lazy, so the navigator, which needs the attached activity, is first read on the first tap.
     */
    private val purchaseFlow by lazy { component.purchaseFlow(NavigationHolder(navigator)) }

    private val presenter: PaySheetPresenter by createViewModelLazy(
        PaySheetPresenter::class,
        ViewModelStoreProducer(ViewModelOwnerProducer(this@PaySheetFragment))
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val methods = view.findViewById<RecyclerView>(R.id.payment_methods)
        methods.layoutManager = LinearLayoutManager(requireContext())
        methods.adapter = PaymentMethodsAdapter(::onPaymentMethodSelected)
        // With no cached purchase the view stays as inflated and nothing is requested.
        val purchase = cachedDataSource.productPurchase ?: return
        showLoading(true)
        // The spinner stays up until the payment methods arrive, unless a security check is opened
        // first.
        request(PaymentRequest.Get("api/v1/purchases/${purchase.purchaseId.value}", emptyMap())) { product ->
            // the server asks this purchase's payer to pass a security check first
            product.optString("securityCheckUrl").takeIf { it.isNotEmpty() }?.let { url ->
                return@request navigator.openSecurityCheck(Url(url))
            }
            // Falls back to the product id as the title when the server sends no `productTitle`.
            view.findViewById<TextView>(R.id.product_title).text = product.optString("productTitle", purchase.productId.value)
            view.findViewById<TextView>(R.id.product_subtitle).text = product.optString("amountLabel")
            // the receipt's address, changed on the e-mail screen
            val email = AppUserEmail(product.optString("appUserEmail"))
            // The e-mail is captured when this answer arrives, so later taps use that value.
            view.findViewById<TextView>(R.id.app_user_email).setOnClickListener { AppUserEmailAction(presenter, email)(Unit) }
            view.findViewById<TextView>(R.id.sdk_pay_coupons).setOnClickListener { navigator.openCoupons() }
            // Methods are requested only after the purchase answer, and stored in the shared
            // repository as well as shown.
            loadPaymentMethods(purchase.purchaseId) { extras ->
                (methods.adapter as PaymentMethodsAdapter).submit(
                    extras.paymentMethods.also { component.paymentMethodsRepository.value.paymentMethods = it }
                )
                showLoading(false)
            }
        }
    }

    private fun onPaymentMethodSelected(method: PaymentMethod) {
        // A tap after the cached purchase is cleared does nothing.
        val purchase = cachedDataSource.productPurchase ?: return
        purchaseFlow.handlePaymentMethod(
            purchaseId = purchase.purchaseId,
            invoiceId = purchase.invoiceId,
            productType = purchase.productType,
            paymentMethod = method,
            showLoading = { showLoading(true) },
            addDisposable = { disposables += it },
        )
    }
}
