/*
 * Binds the ERIP payment method row. A click passes the method to the callback, and the background
 * drawable shows whether the row is selected.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class PaymentMethodEripViewHolder(
    viewGroup: ViewGroup,
    private val onClick: (PaymentMethod) -> Unit
) : RecyclerView.ViewHolder(
    ViewInflater.inflate(
        viewGroup,
        R.layout.sdk_pay_payment_method_erip_item
    )
) {

    fun bind(
        method: PaymentMethod.PaymentMethodErip,
        isSelected: Boolean
    ) {
        // Unlike the mobile phone row, the whole item view takes the click and the background. It
        // is set again on each bind, so a reused holder reports its current method.
        itemView.setOnClickListener { onClick(method) }
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            if (isSelected) R.drawable.sdk_pay_selected_payment_method_background
            else R.drawable.sdk_pay_payment_method_background,
        )
    }
}
