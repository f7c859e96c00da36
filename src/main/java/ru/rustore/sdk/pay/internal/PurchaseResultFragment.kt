/*
 * Shows the sheet's result screen from one argument, either a Purchase or a PurchaseOutcome.
 * result turns that argument into a Result. The title shows success only when the purchase's
 * status passes the status filter as Confirmed. The button hands the same Result to PayActivity's
 * navigator to finish.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.io.Serializable
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The sheet's last screen: whether the purchase is paid; closing it hands the purchase, or the
 * failure the purchase ended on, to the purchase call.
 */
internal class PurchaseResultFragment : Fragment(R.layout.sdk_pay_purchase_result_fragment) {

    /**
     * Rebuilt from the arguments on every read. A ProcessFailure becomes a
     * ProductPurchaseException that carries its ids, quantity, types and cause, and any other
     * outcome becomes a common exception naming it.
     */
    val result: Result<Purchase>
        get() = when (val result = requireArguments().getSerializable(PURCHASE_RESULT)) {
            is Purchase -> Result.success(result)
            is PurchaseOutcome.PurchaseProcessResult.ProcessFailure -> Result.failure(
                RuStorePaymentException.ProductPurchaseException(
                    result.orderId, result.purchaseId, result.productId, result.invoiceId, result.quantity,
                    result.purchaseType, result.sandbox, result.productType, result.cause,
                )
            )
            else -> Result.failure(RuStorePaymentException.RuStorePaymentCommonException("Purchase result: $result"))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // False for every failure; for a purchase, true only when the filter returns Confirmed for
        // its status.
        val paid = result.getOrNull()?.let { PurchaseStatusFilter(PurchaseStatusHandler())(it.status) } == StatusCheckResult.Confirmed
        view.findViewById<TextView>(R.id.purchase_result_title).setText(
            if (paid) R.string.sdk_pay_purchase_result_success else R.string.sdk_pay_purchase_result_failure
        )
        // The host must be PayActivity; any other host throws ClassCastException on click.
        view.findViewById<View>(R.id.purchase_result_button).setOnClickListener {
            (requireActivity() as PayActivity).navigator.finish(result)
        }
    }

    companion object {
        /**
         * The one argument key that both newInstance overloads write and result reads.
         */
        private const val PURCHASE_RESULT = "purchaseResult"

        fun newInstance(purchase: Purchase) = PurchaseResultFragment().apply {
            arguments = bundleOf(PURCHASE_RESULT to purchase)
        }

        /**
         * The cast throws ClassCastException for an outcome that isn't Serializable; otherwise the
         * bundle keeps the outcome for result to read back.
         */
        fun newInstance(result: PurchaseOutcome) = PurchaseResultFragment().apply {
            arguments = bundleOf(PURCHASE_RESULT to result as Serializable)
        }
    }
}
