/*
 * RecyclerView row for the SBP payment method, where each bind sets the click callback and a
 * background that shows whether the row is selected.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class SbpPaymentMethodViewHolder(viewGroup: ViewGroup, val onClick: (PaymentMethod) -> Unit) :
    RecyclerView.ViewHolder(
        ViewInflater.inflate(
            viewGroup = viewGroup,
            layoutResId = R.layout.sdk_pay_payment_method_sbp_item,
        )
    ) {

    fun bindMethod(method: PaymentMethod.Sbp, selected: Boolean) {
        // The listener and the background are set again on every bind, because a recycled row may
        // still hold an earlier method's state.
        itemView.setOnClickListener { onClick(method) }
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            if (selected) R.drawable.sdk_pay_selected_payment_method_background
            else R.drawable.sdk_pay_payment_method_background,
        )
    }
}
