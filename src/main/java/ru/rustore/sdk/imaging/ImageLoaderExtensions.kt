/*
 * Extension that loads an image into an ImageView. It builds a request for this view and URL,
 * applies the caller's builder to it and passes it to the shared loader.
 */
package ru.rustore.sdk.imaging

import android.widget.ImageView
import ru.rustore.sdk.imaging.internal.ImageLoaderComponent
import ru.rustore.sdk.imaging.model.ImageLoaderNotCreatedException
import ru.rustore.sdk.imaging.model.ImageRequest

fun ImageView.load(
    url: String,
    builder: (ImageRequest.Builder.() -> Unit) = {}
) {
    // Throws if no component instance has been set yet.
    val imageLoader = ImageLoaderComponent.instance?.imageLoader?.value
        ?: throw ImageLoaderNotCreatedException("To get an instance of the ImageLoader, you must first initialize it")

    val request = ImageRequest.Builder(this, url)
        .apply(builder)
        .build()

    imageLoader.load(request)
}
