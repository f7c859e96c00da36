package ru.rustore.sdk.pay.internal

/** A row of a list with headers: an item found again by [Item.id], or a header. */
internal sealed interface ListItem {
    data class Item(val id: String) : ListItem

    object Header : ListItem
}
