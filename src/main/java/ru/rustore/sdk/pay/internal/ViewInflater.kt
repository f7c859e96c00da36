package ru.rustore.sdk.pay.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates a list row into its parent list, not attached.
 */
internal object ViewInflater {
    fun inflate(viewGroup: ViewGroup, @LayoutRes layoutResId: Int): View =
        LayoutInflater.from(viewGroup.context).inflate(layoutResId, viewGroup, false)
}

internal fun ViewGroup.inflate(@LayoutRes layoutResId: Int): View = ViewInflater.inflate(this, layoutResId)
