package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.Url

/**
 * The fast payment system's bank apps; an installed one pays the purchase, opened by its scheme.
 */
internal class BankAppsFragment : PayFragment(R.layout.sdk_pay_bank_apps_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bindingId = BindingId(requireArguments().getString(BINDING_ID)!!)
        val purchase = cachedDataSource.productPurchase ?: return
        request(PaymentRequest.Get("api/v1/purchases/${purchase.purchaseId.value}/payment-methods", emptyMap())) { body ->
            val available = body.getJSONObject("paymentMethods").getJSONArray("availablePaymentMethods")
            val method = (0 until available.length()).map { PaymentMethodMapper.map(available.getJSONObject(it)) }
                .filterIsInstance<PaymentMethodBankApp>().firstOrNull { it.bindingId == bindingId } ?: return@request
            showBankApps(view, method)
        }
    }

    private fun showBankApps(view: View, method: PaymentMethodBankApp) {
        val list = view.findViewById<LinearLayout>(R.id.bank_apps)
        val installChecker = PackageInstallChecker(requireContext())
        method.banks.forEach { bankApp ->
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.sdk_pay_bank_app_item, list, false)
            row.findViewById<TextView>(R.id.bank_app_name).text = bankApp.name.value
            val installed = installChecker.isPackageInstalled(bankApp.packageName).isInstalled
            row.isEnabled = installed
            row.findViewById<View>(R.id.bank_app_not_installed).visibility = if (installed) View.GONE else View.VISIBLE
            row.setOnClickListener {
                val purchase = cachedDataSource.productPurchase ?: return@setOnClickListener
                startPayment(purchase.purchaseId, method) { paymentUrl ->
                    navigator.navigateTo(Url("${bankApp.schema.value}://qr?url=${android.net.Uri.encode(paymentUrl.value)}"))
                }
            }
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
