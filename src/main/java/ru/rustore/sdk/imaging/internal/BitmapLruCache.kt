/*
 * Caches bitmaps by string key, weighing each entry in kilobytes against maxSize.
 */
package ru.rustore.sdk.imaging.internal

import android.graphics.Bitmap
import android.util.LruCache

internal class BitmapLruCache(
    maxSize: Int
) : LruCache<String, Bitmap>(maxSize) {

    override fun sizeOf(key: String, bitmap: Bitmap) = bitmap.byteCount / 1024
}
