/*
 * Wraps a string used as a cache key for bitmaps.
 */
package ru.rustore.sdk.imaging.internal

data class BitmapKey(val value: String)
