/*
 * Shows one SBP binding row in a payment-method list, with a bank logo, bank text, a
 * payment-system logo and a selection marker. Each reuse needs a call to bind, because bind sets
 * every view, the background and the click listener from the given method.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R

internal class SbpBindingViewHolder(
    viewGroup: ViewGroup,
    onClick: ItemClickCallback,
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_sbp_binding_item)) {

    val onClick: (PaymentMethod) -> Unit = onClick

    val bankLogo = itemView.findViewById<ImageView>(R.id.bank_logo)
    val bankInfo = itemView.findViewById<TextView>(R.id.bank_info)
    val paymentSystemLogo = itemView.findViewById<ImageView>(R.id.payment_system_logo)
    val selectionMarker = itemView.findViewById<ImageView>(R.id.selection_marker)

    fun bind(sbpBinding: PaymentMethod.SbpPaymentMethod, isSelected: Boolean) {
        bankLogo.loadRoundedImage(
            imageUrl = sbpBinding.bankLogo.value,
            placeholder = R.drawable.sdk_pay_ic_bank_logo
        )
        bankInfo.text = sbpBinding.bankInfo.text
        paymentSystemLogo.loadRoundedImage(
            imageUrl = sbpBinding.paymentSystemLogoUrl.value
        )
        // Selection drives both the marker's visibility and the background, so a recycled row
        // never keeps an earlier item's selected look.
        selectionMarker.isVisible = isSelected
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            if (isSelected) R.drawable.sdk_pay_selected_payment_method_item_background
            else R.drawable.sdk_pay_payment_method_item_background
        )
        // The listener is replaced on every bind, so a click reports the method currently bound
        // and not one from an earlier position.
        itemView.setOnClickListener { onClick(sbpBinding) }
    }
}
