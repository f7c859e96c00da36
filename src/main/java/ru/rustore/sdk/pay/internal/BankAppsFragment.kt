package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.rustore.sdk.pay.R

/**
 * The fast payment system's bank apps; an installed one pays the purchase, opened by its scheme.
 */
internal class BankAppsFragment : PayFragment(R.layout.sdk_pay_bank_apps_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val method = PaymentMethodMapper.map(org.json.JSONObject(requireArguments().getString(METHOD)!!)) as PaymentMethodSbp
        val list = view.findViewById<LinearLayout>(R.id.bank_apps)
        val installChecker = PackageInstallChecker(requireContext())
        method.banks.forEach { bankApp ->
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.sdk_pay_bank_app_item, list, false)
            row.findViewById<TextView>(R.id.bank_app_name).text = bankApp.name.value
            val installed = installChecker.isPackageInstalled(bankApp.packageName).isInstalled
            row.isEnabled = installed
            row.findViewById<View>(R.id.bank_app_not_installed).visibility = if (installed) View.GONE else View.VISIBLE
            row.setOnClickListener {
                val purchase = component.paySheetRouter.value.purchase ?: return@setOnClickListener
                startPayment(purchase, method) { paymentUrl ->
                    navigator.navigateTo("${bankApp.schema.value}://qr?url=${android.net.Uri.encode(paymentUrl)}")
                }
            }
            list.addView(row)
        }
    }

    companion object {
        private const val METHOD = "method"

        fun newInstance(method: PaymentMethodSbp) = BankAppsFragment().apply {
            val banks = org.json.JSONArray()
            method.banks.forEach {
                banks.put(
                    org.json.JSONObject().put("name", it.name.value).put("logoUrl", it.logoUrl.value)
                        .put("packageName", it.packageName.value).put("schema", it.schema.value)
                )
            }
            arguments = Bundle().apply {
                putString(METHOD, org.json.JSONObject().put("type", method.type).put("banks", banks).toString())
            }
        }
    }
}
