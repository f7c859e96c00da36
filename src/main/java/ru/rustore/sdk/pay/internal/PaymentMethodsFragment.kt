/*
 * Lists every payment method in the content state of the shared `PaySheetViewModel`. A tap selects
 * the method in that view model and pops this screen off the back stack. The list is filled once
 * when the view is created and stays empty unless the state is `Content` at that moment.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

/**
 * All payment methods of the pay screen's purchase; the tapped one is selected and the screen closes.
 */
internal class PaymentMethodsFragment : Fragment(R.layout.sdk_pay_payment_methods_fragment) {

    private val viewModel: PaySheetViewModel by createViewModelLazy(
        PaySheetViewModel::class,
        ViewModelStoreProducer(ViewModelOwnerProducer(this@PaymentMethodsFragment))
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.payment_methods)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Selects before popping, so the choice is stored in the view model before this screen is
        // removed.
        val adapter = PaymentMethodsAdapter { method ->
            viewModel.onPaymentMethodSelected(method)
            parentFragmentManager.popBackStack()
        }
        // The state is read once here; later changes to it do not refill this list.
        list.adapter = adapter
        (viewModel.stateSubject.value as? PurchaseContent.Content)?.let { state ->
            adapter.submit(state.methods.map { it.paymentMethod })
        }
    }
}
