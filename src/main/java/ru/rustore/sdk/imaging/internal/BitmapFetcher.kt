/*
 * Produces a decoded bitmap for a cache key and its URL, filling the caches on the way.
 */
package ru.rustore.sdk.imaging.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

/**
 * Looks in memory, then on disk, then downloads; a download is stored in both caches.
 */
internal class BitmapFetcher(
    private val memoryCache: MemoryCache,
    private val diskCache: DiskCache,
    private val networkClient: NetworkClient,
) {
    fun fetch(key: BitmapKey, url: String): Bitmap {
        // A memory hit returns at once and touches neither the disk nor the network.
        memoryCache.getBitmap(key.value)?.let { return it }
        // A disk hit skips the download and the disk write but still reaches the memory put below.
        // Bytes that fail to decode throw before either cache is written.
        val bitmap = diskCache.get(key.value) ?: networkClient.load(url).let { bytes ->
            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IOException("Not an image: $url")
            // On this path, bytes reach the disk only after they have decoded successfully.
            diskCache.put(key.value, bytes)
            decoded
        }
        memoryCache.putBitmap(key.value, bitmap)
        return bitmap
    }
}
