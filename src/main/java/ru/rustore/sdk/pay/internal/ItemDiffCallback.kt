/*
 * Tells DiffUtil how to compare ListItem entries. Item entries match by id first and are then
 * compared by full equality. Any two Header entries always count as the same, unchanged row.
 * Entries of different kinds never match.
 */
package ru.rustore.sdk.pay.internal

import androidx.recyclerview.widget.DiffUtil

internal class ItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        return if (oldItem is ListItem.Item && newItem is ListItem.Item) {
            oldItem.id == newItem.id
        } else if (oldItem is ListItem.Header && newItem is ListItem.Header) {
            true
        } else {
            false
        }
    }

    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        return if (oldItem is ListItem.Item && newItem is ListItem.Item) {
            oldItem == newItem
        } else if (oldItem is ListItem.Header && newItem is ListItem.Header) {
            true
        } else {
            false
        }
    }

}
