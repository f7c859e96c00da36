/*
 * Holds the loader's object graph as lazy values. Each part is built on first access and pulls its
 * dependencies through their value, so reading imageLoader builds the executor, key generator,
 * fetcher (with its caches and network client), displayer and dispatcher. Kotlin's default lazy is
 * synchronized, so each part is created once.
 */
package ru.rustore.sdk.imaging.internal

import android.content.Context
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.Volatile

internal class ImageLoaderComponent(context: Context) {

    private val lruCache = lazy { createLruCache() }
    val cacheKeyGenerator = lazy { createCacheKeyGenerator() }
    val memoryCache = lazy { MemoryCache(lruCache.value) }
    val contextHolder = lazy { createContextHolder(context) }
    val diskCache = lazy { DiskCache(contextHolder.value) }
    val networkClient = lazy { createNetworkClient() }
    val bitmapFetcher = lazy { BitmapFetcher(memoryCache.value, diskCache.value, networkClient.value) }
    val imageDisplayer = lazy { ImageDisplayer(context) }
    val executor: Lazy<ThreadPoolExecutor> = lazy { createExecutor() }
    val dispatcher = lazy { createDispatcher() }

    val imageLoader = lazy {
        ImageLoader(
            executor.value,
            cacheKeyGenerator.value,
            bitmapFetcher.value,
            imageDisplayer.value,
            dispatcher.value
        )
    }

    companion object {
        /**
         * Volatile so that a component assigned on one thread is seen by load calls on other
         * threads.
         */
        @Volatile
        var instance: ImageLoaderComponent? = null
    }
}
