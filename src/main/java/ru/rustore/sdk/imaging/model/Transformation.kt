package ru.rustore.sdk.imaging.model

import android.graphics.Bitmap

/**
 * Applied to a loaded bitmap before it is cached and shown.
 */
abstract class Transformation {
    internal abstract fun transform(source: Bitmap): Bitmap

    companion object {
        fun roundedCorners(radius: Float): Transformation = RoundedTransformation(radius)
    }
}
