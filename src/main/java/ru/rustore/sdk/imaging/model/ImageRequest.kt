/*
 * Describes one image load: a view, a URL, and an optional placeholder, error drawable, crossfade
 * and transformation list. The constructor is private, so a request can only be made through
 * Builder.
 */
package ru.rustore.sdk.imaging.model

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * The view is held weakly, so a pending load does not keep a closed screen alive.
 */
class ImageRequest private constructor(
    imageView: ImageView,
    val url: String,
    val placeholder: Drawable?,
    val error: Drawable?,
    val crossfade: Boolean,
    val transformations: List<Transformation>,
) {
    private val imageViewReference = WeakReference(imageView)

    /**
     * Returns null once the view has been collected; ImageLoader.load then returns without doing
     * any work.
     */
    val imageView: ImageView?
        get() = imageViewReference.get()

    class Builder(private val imageView: ImageView, private val url: String) {
        private var placeholder: Drawable? = null
        private var error: Drawable? = null
        private var crossfade: Boolean = false
        // Defaults: no placeholder, no error drawable, no crossfade, and an empty transformation
        // list.
        private var transformations: List<Transformation> = emptyList()

        fun crossfade(enable: Boolean) = apply { crossfade = enable }

        fun placeholder(drawable: Drawable?) = apply { placeholder = drawable }

        fun error(drawable: Drawable?) = apply { error = drawable }

        // Each call replaces the whole list instead of appending to it, and ImageLoader applies
        // the list in the order given.
        fun transformations(vararg transformation: Transformation) = apply { transformations = transformation.toList() }

        // The builder keeps its values after build, so repeated builds give equal but separate
        // requests.
        fun build() = ImageRequest(imageView, url, placeholder, error, crossfade, transformations)
    }
}
