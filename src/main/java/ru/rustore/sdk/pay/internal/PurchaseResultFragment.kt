package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.Purchase

/**
 * The sheet's last screen: whether the purchase is paid; closing it hands the purchase to the
 * purchase call.
 */
internal class PurchaseResultFragment : Fragment(R.layout.sdk_pay_purchase_result_fragment) {

    val purchase: Purchase get() = requireArguments().getSerializable(PURCHASE_RESULT) as Purchase

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val paid = PurchaseStatusFilter(PurchaseStatusHandler())(purchase.status) == StatusCheckResult.Confirmed
        view.findViewById<TextView>(R.id.purchase_result_title).setText(
            if (paid) R.string.sdk_pay_purchase_result_success else R.string.sdk_pay_purchase_result_failure
        )
        view.findViewById<View>(R.id.purchase_result_button).setOnClickListener {
            (requireActivity() as PayActivity).navigator.finish(Result.success(purchase))
        }
    }

    companion object {
        private const val PURCHASE_RESULT = "purchaseResult"

        fun newInstance(purchase: Purchase) = PurchaseResultFragment().apply {
            arguments = bundleOf(PURCHASE_RESULT to purchase)
        }
    }
}
