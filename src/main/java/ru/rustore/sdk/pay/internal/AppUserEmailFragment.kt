/*
 * Lets the user enter the e-mail the purchase receipt goes to and shows when sending to it failed.
 * The send button and the error text both go through one PaySheetPresenter, obtained through
 * ViewModelStoreProducer over this fragment. The state subscription lives from onViewCreated to
 * onDestroyView.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.AppUserEmail
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.observeOn
import ru.rustore.sdk.reactive.observable.subscribe

/**
 * The e-mail the purchase's receipt is sent to (given as "emailValue"); a refused address is shown
 * with the send error.
 */
internal class AppUserEmailFragment : Fragment(R.layout.sdk_pay_app_user_email_fragment) {

    private val presenter: PaySheetPresenter by createViewModelLazy(
        PaySheetPresenter::class,
        ViewModelStoreProducer(ViewModelOwnerProducer(this@AppUserEmailFragment))
    )
    private var subscription: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<EditText>(R.id.app_user_email_input)
        val error = view.findViewById<TextView>(R.id.app_user_email_error)
        // The argument prefills the field only on first creation; after a recreation the EditText
        // restores what the user typed, which this would otherwise overwrite.
        if (savedInstanceState == null) input.setText(requireArguments().getString("emailValue"))
        view.findViewById<View>(R.id.app_user_email_send).setOnClickListener {
            presenter.sendReceipt(AppUserEmail(input.text.toString()))
        }
        // Every state redraws the error: any state other than ReceiptSendErrorState hides it, and
        // that state shows the refused address inside the message.
        subscription = presenter.state.observe()
            .observeOn(Dispatchers.main)
            .subscribe(onNext = { state ->
                error.isVisible = state is PaySheetState.ReceiptSendErrorState
                if (state is PaySheetState.ReceiptSendErrorState) {
                    error.text = getString(R.string.sdk_pay_receipt_send_error, state.email.value)
                }
            })
    }

    override fun onDestroyView() {
        // Disposing here stops state updates from touching the widgets of a destroyed view.
        subscription?.dispose()
        super.onDestroyView()
    }
}
