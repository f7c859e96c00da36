/*
 * Lists the bank apps of one bank-app payment method, chosen by the binding id argument, and lets
 * the user pay through an installed one. The cached product purchase's payment methods are loaded
 * through PayFragment's loadPaymentMethods. A tap starts the payment with startPayment and hands
 * the returned payment URL to the bank app through its URL scheme.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.Url

/**
 * The fast payment system's bank apps; an installed one pays the purchase, opened by its scheme.
 */
internal class BankAppsFragment : PayFragment(R.layout.sdk_pay_bank_apps_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // newInstance always sets this argument; !! fails at once if the fragment was created any
        // other way.
        val bindingId = BindingId(requireArguments().getString(BINDING_ID)!!)
        // With no cached product purchase nothing is loaded and the list stays empty.
        val purchase = cachedDataSource.productPurchase ?: return
        loadPaymentMethods(purchase.purchaseId) { extras ->
            val method = extras.paymentMethods
                .filterIsInstance<PaymentMethodBankApp>().firstOrNull { it.bindingId == bindingId } ?: return@loadPaymentMethods
            showBankApps(view, method)
        }
    }

    private fun showBankApps(view: View, method: PaymentMethodBankApp) {
        val list = view.findViewById<LinearLayout>(R.id.bank_apps)
        val installChecker = PackageInstallChecker(requireContext())
        val onBankAppClick: OnBankAppClickListener = { bankApp ->
            cachedDataSource.productPurchase?.let { purchase ->
                startPayment(purchase.purchaseId, method.type) { paymentUrl ->
                    navigator.navigateTo(Url("${bankApp.schema.value}://qr?url=${android.net.Uri.encode(paymentUrl.value)}"))
                }
            }
        }
        method.banks.forEach { bankApp ->
            val row = BankAppViewHolder(list, onBankAppClick).apply { bind(bankApp) }.itemView
            // Apps that aren't installed still get a row, but it is disabled and marked as not
            // installed.
            val installed = installChecker.isPackageInstalled(bankApp.packageName).isInstalled
            row.isEnabled = installed
            row.findViewById<View>(R.id.bank_app_not_installed).visibility = if (installed) View.GONE else View.VISIBLE
            list.addView(row)
        }
    }

    companion object {
        private const val BINDING_ID = "bindingId"

        fun newInstance(bindingId: BindingId) = BankAppsFragment().apply {
            arguments = Bundle().apply { putString(BINDING_ID, bindingId.value) }
        }
    }
}
