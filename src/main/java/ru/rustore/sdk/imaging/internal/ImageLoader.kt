package ru.rustore.sdk.imaging.internal

import android.graphics.Bitmap
import android.os.Handler
import java.util.concurrent.Executor
import ru.rustore.sdk.imaging.model.ImageRequest

// Same key ImageDisplayer reads: the URL of the request currently bound to the view
private const val REQUEST_URL_TAG_KEY = -10002

/**
 * Binds the request's URL to the view, then fetches off the main thread and posts the result
 * through the dispatcher.
 */
internal class ImageLoader(
    private val executor: Executor,
    private val cacheKeyGenerator: CacheKeyGenerator,
    private val bitmapFetcher: BitmapFetcher,
    private val imageDisplayer: ImageDisplayer,
    private val dispatcher: Handler,
) {
    fun load(request: ImageRequest) {
        val imageView = request.imageView ?: return
        imageView.setTag(REQUEST_URL_TAG_KEY, request.url)
        imageDisplayer.showPlaceholder(request)
        val key = cacheKeyGenerator.generateCacheKey(request.url)
        executor.execute {
            runCatching {
                request.transformations.fold(bitmapFetcher.fetch(key, request.url)) { bitmap, transformation ->
                    // A copy, because a transformation may recycle its source and the source sits in the cache.
                    transformation.transform(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
                }
            }.onSuccess { bitmap ->
                dispatcher.post { imageDisplayer.showBitmap(bitmap, request) }
            }.onFailure {
                dispatcher.post { imageDisplayer.showError(request) }
            }
        }
    }
}
