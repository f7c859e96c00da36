/*
 * Serializable description of a dialog: text, optional title, button labels, actions run with a
 * Context on each button, and whether it can be dismissed.
 */
package ru.jalnotro.sdk.presentation.entity

import android.content.Context

import java.io.Serializable

open class DialogType(
    val text: StringProvider,
    val okButton: StringProvider,
    val doOkAction: (Context) -> Unit,
    val title: StringProvider? = null,
    val cancelButton: StringProvider? = null,
    val doCancelAction: ((Context) -> Unit)? = null,
    val cancellable: Boolean = true,
) : Serializable {

    companion object {
        private const val serialVersionUID = -1L
    }
}
