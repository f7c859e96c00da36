/*
 * Shows coupon rows that submit replaces as a whole; every holder gets the same toggle callback.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The coupon screen's rows; a row's switch goes to [onToggleChanged]. */
internal class CouponAdapter(
    private val onToggleChanged: ChangeCouponStatusReference,
) : RecyclerView.Adapter<CouponViewHolder>() {

    private var items: List<Coupon2> = emptyList()

    fun submit(coupons: List<Coupon2>) {
        items = coupons
        // The whole list is redrawn on each submit, because no per-item difference is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CouponViewHolder(parent, onToggleChanged)

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) = holder.bind(items[position])
}
