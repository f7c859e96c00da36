/*
 * Inflates the new-card list row, and a tap anywhere on it calls the given callback with no
 * arguments.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R

internal class NewCardViewHolder(
    viewGroup: ViewGroup,
    onClick: PurchaseWithNewCardReference
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_new_card_item)) {
    init {
        itemView.setOnClickListener { onClick() }
    }
}
