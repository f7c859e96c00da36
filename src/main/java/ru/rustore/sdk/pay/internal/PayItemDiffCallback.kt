/*
 * DiffUtil treats two Coupon2 items as the same entry when their ids match, and as unchanged only
 * when they are equal.
 */
package ru.rustore.sdk.pay.internal

import androidx.recyclerview.widget.DiffUtil

internal class PayItemDiffCallback : DiffUtil.ItemCallback<Coupon2>() {
    override fun areItemsTheSame(oldItem: Coupon2, newItem: Coupon2) =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Coupon2, newItem: Coupon2) =
        oldItem == newItem
}
