package ru.rustore.sdk.pay.internal

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes

/**
 * The colour resource the current theme gives [attr], or [fallback] when it gives none.
 */
internal object ThemeColorResolver {
    @ColorRes
    fun resolve(context: Context, @AttrRes attr: Int, @ColorRes fallback: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, false) && value.type == TypedValue.TYPE_REFERENCE) {
            value.data
        } else {
            fallback
        }
    }
}
