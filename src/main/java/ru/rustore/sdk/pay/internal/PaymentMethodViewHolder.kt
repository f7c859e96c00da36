/*
 * Draws one mobile-phone payment method row in a RecyclerView and reports taps back through
 * onClick.
 */
package ru.rustore.sdk.pay.internal

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import ru.rustore.sdk.pay.R

internal class PaymentMethodViewHolder(
    viewGroup: ViewGroup,
    private val onClick: (PaymentMethod) -> Unit,
) : RecyclerView.ViewHolder(
    ViewInflater.inflate(viewGroup, R.layout.sdk_pay_payment_method_mobile_phone_item)
) {

    fun bind(
        method: PaymentMethod.MobilePhone,
        isActive: Boolean,
    ) {
        // The listener is set again on each bind, so a recycled holder reports the method it now
        // shows, not an earlier one.
        itemView.setOnClickListener {
            onClick(method)
        }

        // Both branches set a background, so a recycled row never keeps the selected look from its
        // previous item.
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            if (isActive) {
                R.drawable.sdk_pay_selected_payment_method_background
            } else {
                R.drawable.sdk_pay_payment_method_background
            }
        )
    }
}
