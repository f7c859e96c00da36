/*
 * Factory functions that build the image loader's parts: a heap-sized LRU cache, a key generator,
 * a context holder, a network client, a thread pool and a main-thread handler.
 */
package ru.rustore.sdk.imaging.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * An eighth of the heap, in KiB as BitmapLruCache counts.
 */
internal fun createLruCache() = BitmapLruCache((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt())

internal fun createCacheKeyGenerator() = CacheKeyGenerator()

/**
 * Holding the application context keeps an activity from being retained.
 */
internal fun createContextHolder(context: Context) = ContextHolder(context.applicationContext)

internal fun createNetworkClient() = NetworkClient()

/**
 * Four core and four maximum threads with an unbounded queue, so extra loads wait in the queue;
 * allowCoreThreadTimeOut lets idle threads end after 30 seconds.
 */
internal fun createExecutor() = ThreadPoolExecutor(
    4, 4, 30, TimeUnit.SECONDS, LinkedBlockingQueue()
).apply { allowCoreThreadTimeOut(true) }

/**
 * Runnables posted here run on the main thread, where views may be touched.
 */
internal fun createDispatcher() = Handler(Looper.getMainLooper())
