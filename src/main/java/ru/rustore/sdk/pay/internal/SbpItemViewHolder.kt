/*
 * View holder for one SBP payment method row. It inflates the item layout, and bind shows the
 * selection marker and the selected background only when isSelected is true. Taps on the content
 * are reported back as that payment method.
 */
package ru.rustore.sdk.pay.internal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

internal class SbpItemViewHolder(
    parent: ViewGroup,
    private val onClick: (PaymentMethod) -> Unit,
) : RecyclerView.ViewHolder(ViewInflater.inflate(parent, R.layout.sdk_pay_sbp_item)) {

    private val contentLayout: LinearLayout = itemView.findViewById(R.id.sbp_item_content_layout)
    private val selectionMarker: ImageView = itemView.findViewById(R.id.selection_marker)

    fun bind(sbp: PaymentMethod.Sbp, isSelected: Boolean) {
        selectionMarker.visibility = if (isSelected) View.VISIBLE else View.GONE
        contentLayout.background = ContextCompat.getDrawable(
            itemView.context,
            if (isSelected) R.drawable.sdk_pay_selected_payment_method_item_background else R.drawable.sdk_pay_payment_method_item_background
        )
        // The listener is replaced on every bind, so a recycled holder reports the method it was
        // last bound to.
        contentLayout.setOnClickListener { onClick(sbp) }
    }
}
