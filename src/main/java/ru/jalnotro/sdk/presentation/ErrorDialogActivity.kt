/*
 * Shows a Material alert dialog described by a DialogType from the launching intent, in an
 * activity that exists only to host it. getIntent is the entry point: it stores the DialogType as
 * a serializable extra and adds FLAG_ACTIVITY_NEW_TASK, so callers can start it from any Context.
 * Each button runs its DialogType action with this activity as context and then finishes it, and
 * finish drops the transition animation.
 */
package ru.jalnotro.sdk.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.presentation.entity.DialogType

internal class ErrorDialogActivity : AppCompatActivity(R.layout.activity_error_dialog) {

    /**
     * Read lazily because intent is only usable once the activity is created; it requires the
     * extra that getIntent puts.
     */
    private val dialogType by lazy {
        intent.getSerializableExtra(EXTRA_DIALOG_TYPE) as DialogType
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dialog = MaterialAlertDialogBuilder(this).apply {
            // title and cancelButton are optional; when either is null, no title or no negative
            // button is added.
            dialogType.title?.let { title -> setTitle(title.getString(this@ErrorDialogActivity)) }
            setMessage(dialogType.text.getString(this@ErrorDialogActivity))
            setPositiveButton(dialogType.okButton.getString(this@ErrorDialogActivity)) { _, _ ->
                dialogType.doOkAction(this@ErrorDialogActivity)
                finish()
            }
            dialogType.cancelButton?.also { cancelButton ->
                setNegativeButton(cancelButton.getString(this@ErrorDialogActivity)) { _, _ ->
                    dialogType.doCancelAction?.invoke(this@ErrorDialogActivity)
                    finish()
                }
            }
            // Only a cancellable dialog closes on back or an outside touch. Its dismiss listener
            // then finishes the activity, and the isFinishing check skips a second finish after a
            // button has already called it, because a button click also dismisses the dialog. A
            // tap on the root view finishes as well.
            setCancelable(dialogType.cancellable)
            if (dialogType.cancellable) {
                setOnDismissListener { if (!isFinishing) finish() }
                findViewById<View>(R.id.root).setOnClickListener { finish() }
            }
        }.show()
    }

    companion object {

        private const val EXTRA_DIALOG_TYPE = "ru.jalnotro.sdk.presentation.DIALOG_TYPE"

        fun getIntent(context: Context, dialog: DialogType): Intent {
            return Intent(context, ErrorDialogActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_DIALOG_TYPE, dialog)
            }
        }

    }
}
