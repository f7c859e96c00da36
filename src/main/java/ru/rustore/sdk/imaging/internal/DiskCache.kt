/*
 * Stores image bytes as files named by key in an imaging_cache folder under the app cache
 * directory, creating the folder if it is missing. One lock serializes reads and writes, and get
 * returns null when no file exists.
 */
package ru.rustore.sdk.imaging.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class DiskCache(cacheDirProvider: ContextHolder) {
    private val cacheDir = File(cacheDirProvider.context.cacheDir, "imaging_cache").apply {
        if (!exists()) mkdirs()
    }

    private val lock = Any()

    fun get(key: String): Bitmap? = synchronized(lock) {
        val file = File(cacheDir, key)
        if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    fun put(key: String, bytes: ByteArray) {
        synchronized(lock) {
            File(cacheDir, key).writeBytes(bytes)
        }
    }
}
