/*
 * Holds an item view for a product list and finds its icon and title views.
 */
package com.renrinex.android.asdk.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once, on first access; the item layout must contain views with
     * android.R.id.icon and android.R.id.title.
     */
    val icon by lazy { findIcon(itemView) }
    val title by lazy { findTitle(itemView) }

    companion object {

        fun findIcon(view: View): ImageView {
            return view.findViewById(android.R.id.icon)
        }

        fun findTitle(view: View): TextView {
            return view.findViewById(android.R.id.title)
        }

    }

}
