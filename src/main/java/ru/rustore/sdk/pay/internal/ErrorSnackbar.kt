/*
 * Shows a long-duration error Snackbar with the SDK's own background, error icon and white text.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import ru.rustore.sdk.pay.R

internal fun View.showErrorSnackbar(errorMessage: String) {
    val snackBar = Snackbar.make(this, errorMessage, Snackbar.LENGTH_LONG).apply {
        // Anchors the Snackbar to the same view it is created from, so it is positioned relative
        // to that view.
        setAnchorView(this@showErrorSnackbar)
        val snackBarView = view
        snackBarView.background = ContextCompat.getDrawable(
            snackBarView.context,
            R.drawable.sdk_pay_bg_snack_bar
        )
        // Styles Material's built-in message TextView, found by its library id, since the Snackbar
        // has no direct call for a leading icon.
        val textView = snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sdk_pay_ic_snackbar_error, 0, 0, 0)
        textView.setTextColor(Color.WHITE)
        // Sets the gap between the error icon and the message from an SDK spacing dimension.
        textView.compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.sdk_pay_spacer_xs)
    }
    snackBar.show()
}
