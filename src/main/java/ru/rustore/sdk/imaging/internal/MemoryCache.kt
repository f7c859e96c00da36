/*
 * Thin wrapper around an Android LruCache of bitmaps keyed by string; getBitmap returns null on a
 * miss.
 */
package ru.rustore.sdk.imaging.internal

import android.graphics.Bitmap
import android.util.LruCache

class MemoryCache(private val memoryCache: LruCache<String, Bitmap>) {

    fun getBitmap(key: String) = memoryCache.get(key)

    fun putBitmap(key: String, bitmap: Bitmap) {
        memoryCache.put(key, bitmap)
    }
}
