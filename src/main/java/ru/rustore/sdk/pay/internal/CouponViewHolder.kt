/*
 * Binds one coupon row of a RecyclerView. It fills the nominal and interval text and swaps the row
 * background between selected and unselected drawables. It wires the switch so toggling reports
 * the bound coupon to the callback. It then tints the icon and its backdrop by the coupon's color
 * segment. Every tint comes from resolving a theme attribute, with a light color resource as
 * fallback, through ThemeColorResolver before it is applied.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView

/**
 * The row layout is inflated inside the super call, so child views exist before the property
 * initializers below look them up once per holder.
 */
internal class CouponViewHolder(
    viewGroup: ViewGroup,
    private val onToggleChanged: ChangeCouponStatusReference,
) : RecyclerView.ViewHolder(ViewInflater.inflate(viewGroup, R.layout.sdk_pay_coupon_item)) {

    private val iconBackground = itemView.findViewById<View>(R.id.sdk_pay_coupon_icon_bg)
    private val icon = itemView.findViewById<ImageView>(R.id.sdk_pay_coupon_icon)
    private val nominalText = itemView.findViewById<TextView>(R.id.sdk_pay_coupon_item_nominal)
    private val intervalText = itemView.findViewById<TextView>(R.id.sdk_pay_coupon_item_interval)
    private val switchView = itemView.findViewById<SdkPaySwitchView>(R.id.sdk_pay_coupon_item_switch)

    fun bind(coupon: Coupon2) {
        nominalText.text = coupon.nominal
        intervalText.text = coupon.interval
        itemView.background = ContextCompat.getDrawable(
            itemView.context,
            if (coupon.isSelected) {
                R.drawable.sdk_pay_coupon_list_item_selected_background
            } else {
                R.drawable.sdk_pay_coupon_list_item_background
            }
        )
        // The listener is cleared before the checked state is restored, so a recycled holder does
        // not fire the previous coupon's callback while it is rebound. The new listener then
        // captures the coupon being bound now.
        switchView.listener = null
        switchView.checked = coupon.isSelected
        switchView.listener = { onToggleChanged.invoke(coupon) }

        val context = itemView.context
        // Each segment maps to a theme attribute and a light color pair. PURPLE, VIOLET,
        // RASPBERRY_PINK and GREEN have their own pairs. RUB, RUB_FREE, PERCENT, PERCENT_FREE and
        // CONTENT all reuse the purple pair. For example, GREEN yields sdk_pay_rainbow_green with
        // sdk_pay_rainbow_green_light.
        val (rainbowAttrRes, rainbowLight) = when (coupon.segment) {
            SdkPayCouponColor.PURPLE -> R.attr.sdk_pay_rainbow_purple to R.color.sdk_pay_rainbow_purple_light
            SdkPayCouponColor.VIOLET -> R.attr.sdk_pay_rainbow_violet to R.color.sdk_pay_rainbow_violet_light
            SdkPayCouponColor.RASPBERRY_PINK ->
                R.attr.sdk_pay_rainbow_raspberry_pink to R.color.sdk_pay_rainbow_raspberry_pink_light
            SdkPayCouponColor.GREEN -> R.attr.sdk_pay_rainbow_green to R.color.sdk_pay_rainbow_green_light
            SdkPayCouponColor.RUB,
            SdkPayCouponColor.RUB_FREE,
            SdkPayCouponColor.PERCENT,
            SdkPayCouponColor.PERCENT_FREE,
            SdkPayCouponColor.CONTENT -> R.attr.sdk_pay_rainbow_purple to R.color.sdk_pay_rainbow_purple_light
        }
        // SRC_IN keeps the icon's alpha shape and replaces its pixels with the resolved segment
        // color.
        icon.setColorFilter(
            PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    ThemeColorResolver.resolve(context, rainbowAttrRes, rainbowLight)
                ),
                PorterDuff.Mode.SRC_IN
            )
        )
        // This is the same segment mapping with the subdued variants, used for the icon backdrop;
        // the non-rainbow segments again fall back to purple.
        val (rainbowSubduedAttrRes, rainbowSubduedLight) = when (coupon.segment) {
            SdkPayCouponColor.PURPLE ->
                R.attr.sdk_pay_rainbow_purple_subdued to R.color.sdk_pay_rainbow_purple_subdued_light
            SdkPayCouponColor.VIOLET ->
                R.attr.sdk_pay_rainbow_violet_subdued to R.color.sdk_pay_rainbow_violet_subdued_light
            SdkPayCouponColor.RASPBERRY_PINK ->
                R.attr.sdk_pay_rainbow_raspberry_pink_subdued to
                    R.color.sdk_pay_rainbow_raspberry_pink_subdued_light
            SdkPayCouponColor.GREEN ->
                R.attr.sdk_pay_rainbow_green_subdued to R.color.sdk_pay_rainbow_green_subdued_light
            SdkPayCouponColor.RUB,
            SdkPayCouponColor.RUB_FREE,
            SdkPayCouponColor.PERCENT,
            SdkPayCouponColor.PERCENT_FREE,
            SdkPayCouponColor.CONTENT -> R.attr.sdk_pay_rainbow_purple_subdued to R.color.sdk_pay_rainbow_purple_subdued_light
        }
        // The safe call skips tinting when the backdrop view has no background drawable.
        iconBackground.background?.setTint(
            ContextCompat.getColor(
                context,
                ThemeColorResolver.resolve(context, rainbowSubduedAttrRes, rainbowSubduedLight)
            )
        )
    }
}
