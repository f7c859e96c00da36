/*
 * Renders one mobile-phone payment method row in a RecyclerView list. The layout is inflated once,
 * and the content layout and selection marker are cached at construction. Each bind call then
 * restyles them from the selection flag and passes clicks on the content area to the callback.
 */
package ru.rustore.sdk.pay.internal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class MobilePhoneViewHolder(
    viewGroup: ViewGroup,
    private val onClick: ItemClickCallback
) : RecyclerView.ViewHolder(ViewInflater.inflate(viewGroup, R.layout.sdk_pay_mobile_phone_item)) {

    private val contentLayout = itemView.findViewById<LinearLayout>(R.id.mobile_phone_item_content_layout)
    private val selectionMarker = itemView.findViewById<ImageView>(R.id.selection_marker)

    fun bind(method: PaymentMethodMobile, isSelected: Boolean) {
        // GONE takes the marker out of the layout for unselected rows, so it leaves no empty
        // space.
        selectionMarker.visibility = if (isSelected) View.VISIBLE else View.GONE

        contentLayout.background = ContextCompat.getDrawable(
            itemView.context,
            if (isSelected) R.drawable.sdk_pay_selected_payment_method_item_background
            else R.drawable.sdk_pay_payment_method_item_background
        )

        // The listener is replaced on every bind, so a recycled holder reports the method it now
        // shows.
        contentLayout.setOnClickListener { onClick(method) }
    }
}
