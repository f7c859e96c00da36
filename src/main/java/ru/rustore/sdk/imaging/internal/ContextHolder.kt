/*
 * Wraps an Android Context so it can be passed as a dependency.
 */
package ru.rustore.sdk.imaging.internal

import android.content.Context

class ContextHolder(val context: Context)
