/*
 * Holds an Android Context so it can be passed around as one typed dependency.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

internal class ContextHolder(
    val context: Context
)
