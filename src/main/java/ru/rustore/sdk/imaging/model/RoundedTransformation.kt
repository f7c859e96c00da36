/*
 * Draws a bitmap through a clamped shader onto a new ARGB_8888 bitmap of equal size, clipped to a
 * rounded rectangle whose radius is capped at a quarter of the shorter side.
 */
package ru.rustore.sdk.imaging.model

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * Трансформация для изображения с закруглёнными углами.
 * Радиус угла устанавливается в пикселях.
 *
 * Пример использования:
 *
 * ```kotlin
 * imageView.load("url") {
 *   transformations(RoundedTransformation(cornerRadius = 35f))
 * }
 * ```
 */
class RoundedTransformation(private val cornerRadius: Float) : Transformation() {

    init {
        require(cornerRadius >= 0) { "Corner radius must be >= 0" }
    }

    internal override fun transform(source: Bitmap): Bitmap {
        // For a 200x100 bitmap the cap is 100 * 0.25 = 25, so a requested radius of 35 draws as
        // 25.
        val maxRadius = minOf(source.width, source.height) * MAX_RADIUS_RATIO
        val cornerRadius = minOf(cornerRadius, maxRadius)

        // A zero radius, or a bitmap with a zero side, returns the input itself without copying or
        // recycling it.
        if (cornerRadius <= 0) return source

        val result = Bitmap.createBitmap(
            source.width,
            source.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            isFilterBitmap = true
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            cornerRadius,
            cornerRadius,
            paint
        )
        // The source is recycled after drawing, so callers must not reuse it once a new bitmap is
        // returned.
        if (source != result) {
            source.recycle()
        }
        return result
    }

    private companion object {
        const val MAX_RADIUS_RATIO = 0.25f
    }
}
