/*
 * Shows a request's placeholder, loaded bitmap or error drawable on its ImageView. Each method
 * posts its work to the view. When the work runs, it acts only if the URL tag on the view still
 * equals the request's URL, so late results for a view since bound to another URL are dropped.
 * showPlaceholder sets a placeholder flag, which showBitmap reads and clears to decide whether to
 * crossfade.
 */
package ru.rustore.sdk.imaging.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import ru.rustore.sdk.imaging.model.ImageRequest

// View tag key holding the URL of the request currently bound to the view
private const val REQUEST_URL_TAG_KEY = -10002

// View tag key marking that the view currently shows a placeholder
private const val PLACEHOLDER_STATUS_TAG_KEY = -10001

internal class ImageDisplayer(private val context: Context) {

    fun showPlaceholder(request: ImageRequest) {
        val imageView = request.imageView ?: return
        imageView.post {
            // Read again inside the post because the view reference may have become null before
            // the block runs.
            val imageView = request.imageView ?: return@post
            val currentRequestUrl = imageView.getTag(REQUEST_URL_TAG_KEY) as? String
            // A different or absent tag means the view now belongs to another request, so nothing
            // changes.
            if (currentRequestUrl == request.url) {
                // With no placeholder, both the view and its flag are left unchanged.
                request.placeholder?.let {
                    imageView.setImageDrawable(it)
                    imageView.setTag(PLACEHOLDER_STATUS_TAG_KEY, true)
                }
            }
        }
    }

    fun showBitmap(bitmap: Bitmap, request: ImageRequest) {
        val imageView = request.imageView ?: return
        imageView.post {
            val imageView = request.imageView ?: return@post
            val currentRequestUrl = imageView.getTag(REQUEST_URL_TAG_KEY) as? String
            if (currentRequestUrl == request.url) {
                val hadPlaceholder = imageView.getTag(PLACEHOLDER_STATUS_TAG_KEY) as? Boolean == true
                // Read before the view is cleared: the crossfade starts from it.
                val oldDrawable = imageView.drawable
                // Cleared so that a later bitmap on this view does not crossfade from a drawable
                // that is not a placeholder.
                imageView.setTag(PLACEHOLDER_STATUS_TAG_KEY, null)
                imageView.setImageDrawable(null)

                val resultBitmapDrawable = BitmapDrawable(context.resources, bitmap)
                // A crossfade needs three things: crossfade requested, a placeholder shown and an
                // old drawable present. For example, a visible placeholder with crossfade on gives
                // a 300 ms transition from the placeholder to the bitmap.
                if (request.crossfade && hadPlaceholder) {
                    if (oldDrawable != null) {
                        val transitionDrawable =
                            TransitionDrawable(arrayOf(oldDrawable, resultBitmapDrawable))
                        imageView.setImageDrawable(transitionDrawable)
                        transitionDrawable.startTransition(300)
                    } else {
                        imageView.setImageDrawable(resultBitmapDrawable)
                    }
                } else {
                    imageView.setImageDrawable(resultBitmapDrawable)
                }
            }
        }
    }

    fun showError(request: ImageRequest) {
        val imageView = request.imageView ?: return
        imageView.post {
            val imageView = request.imageView ?: return@post
            val currentRequestUrl = imageView.getTag(REQUEST_URL_TAG_KEY) as? String
            if (currentRequestUrl == request.url) {
                // A null error drawable leaves whatever the view currently shows.
                request.error?.let { imageView.setImageDrawable(it) }
            }
        }
    }
}
