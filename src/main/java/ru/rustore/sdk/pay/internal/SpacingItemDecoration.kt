/*
 * Sets a horizontal list's gaps from each row's adapter position, so every gap between rows is
 * counted once.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a horizontal list: [paddingStart] before the first item, [paddingEnd] after the last.
 */
internal class SpacingItemDecoration(
    private val paddingStart: Int,
    private val spacingBetweenItems: Int,
    private val paddingEnd: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Only position 0 gets paddingStart on its left, and every later row gets
        // spacingBetweenItems. With start 16, spacing 8 and end 24, three rows get lefts 16, 8 and
        // 8.
        outRect.left = if (position == 0) paddingStart else spacingBetweenItems
        // Only position itemCount - 1 gets a right offset, so in that example row 2 alone gets 24.
        outRect.right = if (position == state.itemCount - 1) paddingEnd else 0
    }
}
