/*
 * Draws a pill-shaped toggle whose whole look comes from one progress value between 0 (off) and 1
 * (on). Track fill, track stroke, thumb colour, thumb radius and thumb position are all
 * interpolated from that value. Setting checked animates progress over 200 ms once the view has
 * been laid out, and snaps it otherwise. onSizeChanged supplies the geometry that progress maps
 * onto. A tap does not change checked; it only passes the requested new state to listener, so the
 * owner must write checked back.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.view

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.ThemeColorResolver

internal class SdkPaySwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val checkedFillColor = ContextCompat.getColor(context, ThemeColorResolver.resolve(context, R.attr.sdk_pay_surface_accent, R.color.sdk_pay_surface_accent_light))
    private val uncheckedStrokeColor = ContextCompat.getColor(context, ThemeColorResolver.resolve(context, R.attr.sdk_pay_icon_tertiary, R.color.sdk_pay_icon_tertiary_light))
    private val checkedThumbColor = ContextCompat.getColor(context, ThemeColorResolver.resolve(context, R.attr.sdk_pay_stroke_monochrome, R.color.sdk_pay_stroke_monochrome_light))
    private val uncheckedThumbColor = ContextCompat.getColor(context, ThemeColorResolver.resolve(context, R.attr.sdk_pay_icon_tertiary, R.color.sdk_pay_icon_tertiary_light))

    /**
     * Sizes are given in dp and converted with display density; at density 2 the thumb grows from
     * radius 16 px to 21 px.
     */
    private val trackStrokeWidthPx = 2 * resources.displayMetrics.density
    private val trackPaddingPx = 4 * resources.displayMetrics.density
    private val thumbRadiusMinPx = 16 * resources.displayMetrics.density / 2
    private val thumbRadiusMaxPx = 21 * resources.displayMetrics.density / 2
    private val thumbOffStartXPx = 8 * resources.displayMetrics.density

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = trackStrokeWidthPx
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colorEvaluator = ArgbEvaluator()

    private val trackRect = RectF()
    private var cornerRadius = 0f
    private var thumbRadius: Float = thumbRadiusMinPx
    private var thumbCenterX = 0f
    private var thumbCenterY = 0f
    private var thumbStartX = 0f
    private var thumbEndX = 0f
    /**
     * True between onLayout and onDetachedFromWindow; it decides whether a change to checked
     * animates or snaps.
     */
    private var laidOut = false

    private var progress: Float = 0f
        set(value) {
            // Each write recomputes thumb radius and x from the endpoints set in onSizeChanged and
            // requests a redraw; before the first size change both endpoints are 0, so the thumb x
            // stays 0.
            field = value
            thumbRadius = thumbRadiusMinPx + (thumbRadiusMaxPx - thumbRadiusMinPx) * value
            thumbCenterX = thumbStartX + (thumbEndX - thumbStartX) * value
            invalidate()
        }

    private var animator: ObjectAnimator? = null

    var checked: Boolean = false
        set(value) {
            // Writing the same value again is ignored, so a running animation is not restarted.
            if (field == value) return
            field = value
            if (laidOut) {
                animator?.cancel()
                // Starts from the current progress rather than from 0 or 1, so reversing
                // mid-animation continues from where the thumb is.
                animator = ObjectAnimator.ofFloat(this, progressProperty, progress, if (value) 1f else 0f).apply {
                    duration = 200
                    interpolator = DecelerateInterpolator()
                    start()
                }
            } else {
                animator?.cancel()
                animator = null
                // Without a layout there are no endpoints to animate between, so the final state
                // is applied directly.
                progress = if (value) 1f else 0f
            }
        }

    var listener: ((Boolean) -> Unit)? = null

    init {
        setOnClickListener {
            if (isEnabled) {
                listener?.invoke(!checked)
            }
        }
        // Alpha 0.4 marks the disabled state; setEnabled reapplies the same rule.
        alpha = if (isEnabled) 1f else 0.4f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        laidOut = false
        animator?.cancel()
        animator = null
        // Drops any running animation and leaves progress at the final state, so a re-attached
        // view draws correctly and changes made before the next layout snap.
        progress = if (checked) 1f else 0f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = resources.getDimensionPixelSize(R.dimen.sdk_pay_switch_width)
        val desiredHeight = resources.getDimensionPixelSize(R.dimen.sdk_pay_switch_height)
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec),
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val half = trackStrokeWidthPx / 2
        // Insets the track by half the stroke width so the stroke, centred on the rect edge, stays
        // inside the view bounds.
        trackRect.set(half, half, w - half, h - half)
        cornerRadius = h / 2f

        thumbCenterY = h / 2f
        thumbStartX = thumbOffStartXPx + thumbRadiusMinPx
        // At density 2 the thumb centre runs from x = 32 to w - 33, which keeps the fully grown
        // thumb 4 dp plus the stroke width from the right edge.
        thumbEndX = w - (trackPaddingPx + trackStrokeWidthPx + thumbRadiusMaxPx)

        // Recomputed directly rather than through the progress setter, so the current state maps
        // onto the new endpoints.
        thumbRadius = thumbRadiusMinPx + (thumbRadiusMaxPx - thumbRadiusMinPx) * progress
        thumbCenterX = thumbStartX + (thumbEndX - thumbStartX) * progress
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        laidOut = true
    }

    override fun onDraw(canvas: Canvas) {
        // The fill fades in while the stroke fades out as progress rises, so the off state shows
        // only an outline and the on state only a filled track.
        fillPaint.color = blendColor(Color.TRANSPARENT, checkedFillColor, progress)
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, fillPaint)

        strokePaint.color = blendColor(uncheckedStrokeColor, Color.TRANSPARENT, progress)
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, strokePaint)

        thumbPaint.color = blendColor(uncheckedThumbColor, checkedThumbColor, progress)
        canvas.drawCircle(thumbCenterX, thumbCenterY, thumbRadius, thumbPaint)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (isEnabled) 1f else 0.4f
    }

    private fun blendColor(startColor: Int, endColor: Int, fraction: Float): Int {
        return when {
            // When one end is transparent, only the alpha of the opaque colour changes. For
            // example, fraction 0.5 from transparent gives the end colour with alpha 127. This
            // avoids ArgbEvaluator blending the RGB toward black.
            Color.alpha(startColor) == 0 -> ColorUtils.setAlphaComponent(endColor, (255 * fraction).toInt())
            Color.alpha(endColor) == 0 -> ColorUtils.setAlphaComponent(startColor, (255 * (1 - fraction)).toInt())
            else -> colorEvaluator.evaluate(fraction, startColor, endColor) as Int
        }
    }

    /**
     * Lets ObjectAnimator write progress through its setter, which also moves the thumb and
     * triggers a redraw.
     */
    private val progressProperty: Property<SdkPaySwitchView, Float> =
        object : Property<SdkPaySwitchView, Float>(Float::class.java, "progress") {
            override fun get(view: SdkPaySwitchView): Float = view.progress
            override fun set(view: SdkPaySwitchView, value: Float) { view.progress = value }
        }
}
