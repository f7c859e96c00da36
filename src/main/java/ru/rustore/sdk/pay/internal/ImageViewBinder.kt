/*
 * Shows an image from a URL in an ImageView with rounded corners. An optional drawable resource,
 * rounded to the same radius, serves as both the loading placeholder and the error image.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import ru.rustore.sdk.imaging.load
import ru.rustore.sdk.imaging.model.Transformation

/**
 * @param imageUrl can be empty
 */
internal fun ImageView.loadRoundedImage(
    imageUrl: String,
    @DrawableRes placeholder: Int? = null,
    cornerRadius: Float = 0f
) {
    // Null when no placeholder id is given, so the empty-URL branch then clears the view and
    // failed loads show nothing.
    val roundedDrawablePlaceholder = placeholder?.let { placeholderId ->
        val placeholderDrawable = BitmapFactory.decodeResource(
            resources,
            placeholderId
        )
        RoundedBitmapDrawableFactory.create(resources, placeholderDrawable).also {
            it.cornerRadius = cornerRadius
        }
    }

    // An empty URL skips loading entirely and shows the rounded placeholder directly.
    if (imageUrl.isEmpty()) {
        setImageDrawable(roundedDrawablePlaceholder)
    } else {
        load(imageUrl) {
            crossfade(true)
            placeholder(roundedDrawablePlaceholder)
            error(roundedDrawablePlaceholder)
            transformations(Transformation.roundedCorners(cornerRadius))
        }
    }
}
