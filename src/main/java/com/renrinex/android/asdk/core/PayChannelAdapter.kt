/*
 * Shows pay channels as a single-choice list in a RecyclerView, where each row shows the channel's
 * icon and name. The selection is one shared index, selectedPosition. A tap stores the tapped row
 * and redraws every row, so only the row at that index gets the selected background and the row
 * picked before loses it.
 */
package com.renrinex.android.asdk.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.utils.GlideLoader

internal class PayChannelAdapter(
    private val channels: ArrayList<PayChannelInfo>
) :
    RecyclerView.Adapter<ProductViewHolder>() {

    /**
     * Starts at 0, so the first channel is highlighted before any tap. It is public, so code
     * outside the adapter can read or set it.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.e, parent, false)
            .let(::ProductViewHolder)
    }

    override fun onBindViewHolder(baseViewHolder: ProductViewHolder, index: Int) {
        baseViewHolder.let { holder ->
            if (index >= channels.size) {
                return
            }
            holder.itemView.setOnClickListener {
                ChannelSelectActivity.logger.debug("click position: $index")
                // the holder's position is read when clicked, not when bound
                selectedPosition = holder.position
                // Both the old and the new selected rows must rebind to swap their backgrounds, so
                // a full refresh is used.
                this.notifyDataSetChanged()
            }
            val channel = channels[index]
            val isSelected = index == selectedPosition
            GlideLoader.loadImage(
                holder.itemView.context,
                channel.icon,
                holder.icon,
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.c)
                    .error(R.drawable.c)
            )
            holder.title.text = channel.name
            if (isSelected) {
                holder.itemView.setBackgroundResource(R.drawable.a)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.b)
            }
        }
    }

    override fun getItemCount() = channels.size
}
