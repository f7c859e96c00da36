/*
 * Tells DiffUtil when two payment items are the same list entry and when their content is
 * unchanged.
 */
package ru.rustore.sdk.pay.internal

import androidx.recyclerview.widget.DiffUtil

/** @suppress */
internal class PaymentItemDiffCallback : DiffUtil.ItemCallback<PaymentItem>() {

    /**
     * Items match on payment method alone, so a changed item with the same method updates in
     * place.
     */
    override fun areItemsTheSame(
        oldItem: PaymentItem,
        newItem: PaymentItem,
    ): Boolean = oldItem.paymentMethod == newItem.paymentMethod

    override fun areContentsTheSame(
        oldItem: PaymentItem,
        newItem: PaymentItem,
    ): Boolean = oldItem == newItem

}
