/*
 * Dialog text given either as a literal string or as a string resource, resolved only when a
 * Context is passed to getString; it is Serializable so it can travel inside a DialogType.
 */
package ru.jalnotro.sdk.presentation.entity

import android.content.Context

import androidx.annotation.StringRes

import java.io.Serializable

sealed interface StringProvider : Serializable {

    companion object {
        private const val serialVersionUID = -1L
    }

    fun getString(context: Context): String

    data class Str(val string: String) : StringProvider {
        override fun getString(context: Context) = string
    }

    data class Res(@StringRes val resId: Int) : StringProvider {
        override fun getString(context: Context) = context.getString(resId)
    }
}
