package ru.rustore.sdk.imaging.internal

import java.io.File

class DiskCache(cacheDirProvider: ContextHolder) {
    /**
     * Lives under the app cache directory and is created only when missing.
     */
    private val cacheDir = File(cacheDirProvider.context.cacheDir, "imaging_cache").apply {
        if (!exists()) mkdirs()
    }

    private val lock = Any()
}
