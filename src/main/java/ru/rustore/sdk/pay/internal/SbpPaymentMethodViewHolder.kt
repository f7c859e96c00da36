/*
 * Shows one bank entry of the SBP payment list and reports a tap on it with the bound method.
 */
package ru.rustore.sdk.pay.internal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class SbpPaymentMethodViewHolder(
    viewGroup: ViewGroup,
    private val onClick: (PaymentMethod) -> Unit
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_payment_method_sbp_binding_item)) {

    /**
     * Both views are looked up once, on first use, and reused across rebinds.
     */
    private val bankIcon: ImageView by lazy {
        itemView.findViewById(R.id.bank_icon)
    }

    private val bankInfo: TextView by lazy {
        itemView.findViewById(R.id.bank_info)
    }

    fun bind(method: PaymentMethod.SbpPaymentMethod, isSelected: Boolean) {
        // The listener and background are set again on each bind because a recycled holder still
        // carries the previous entry's state.
        itemView.setOnClickListener { onClick(method) }

        itemView.background = if (isSelected) {
            ContextCompat.getDrawable(itemView.context, R.drawable.sdk_pay_selected_payment_method_background)
        } else {
            ContextCompat.getDrawable(itemView.context, R.drawable.sdk_pay_payment_method_background)
        }

        // Loads the bank logo URL into the icon and passes the default bank-logo drawable with it.
        bankIcon.loadRoundedImage(
            method.bankLogo.value,
            R.drawable.sdk_pay_ic_bank_logo
        )
        bankInfo.text = method.bankInfo.text
    }
}
