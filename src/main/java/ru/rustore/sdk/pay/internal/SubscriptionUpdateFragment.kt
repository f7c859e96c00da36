/*
 * Renders the subscription update screen from PaySheetViewModel state. Views are looked up in
 * onViewCreated, and the three purchase buttons all call proceedPayment. The payment method block
 * opens a payment methods screen for the current purchase. A subscription to the view model state,
 * observed on the main dispatcher, passes each state to ScreenStateRenderer, which is given this
 * fragment. onDestroyView disposes that subscription and clears the adapter.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.observeOn
import ru.rustore.sdk.reactive.observable.subscribe

internal class SubscriptionUpdateFragment : Fragment(R.layout.sdk_pay_subscription_update_fragment) {
    /**
     * Created lazily from the ViewModelStore of the owner that ViewModelOwnerProducer yields for
     * this fragment, with no factory passed.
     */
    val viewModel: PaySheetViewModel by createViewModelLazy(
        PaySheetViewModel::class,
        ViewModelStoreProducer(ViewModelOwnerProducer(this@SubscriptionUpdateFragment))
    )
    /**
     * All three purchase buttons make the same proceedPayment call; which button was tapped is not
     * passed on.
     */
    private val onPurchaseClick: (View) -> Unit
            = { viewModel.proceedPayment() }
    private val onSbpPurchaseClick: (View) -> Unit
            = { viewModel.proceedPayment() }
    private val onSberPayPurchaseClick: (View) -> Unit
            = { viewModel.proceedPayment() }
    /**
     * Navigates only when the state is Content with a non-null productPurchase and purchaseId;
     * otherwise the tap does nothing.
     */
    private val onPaymentMethodBlockClick: (View) -> Unit = {
        viewModel.stateSubject.value.let { it as? PurchaseContent.Content }
            ?.productPurchase?.purchaseId
            ?.let { purchaseId ->
                val navigator = viewModel.router.navigator
                val fragment = PaymentMethodsFragment()
                // The purchase id reaches the new fragment under the key purchaseId.
                fragment.arguments = bundleOf("purchaseId" to purchaseId)
                navigator.navigate(fragment, ShowFragmentAction(navigator, fragment))
            }
    }

    /**
     * Set in onViewCreated and read through nullable references; onDestroyView clears only the
     * adapter and the subscription's effect.
     */
    var subscription: Disposable? = null
    var progressIndicatorLayout: View? = null
    var contentLayout: LinearLayout? = null
    var productImage: ImageView? = null
    var productTitle: TextView? = null
    var productSubtitle: TextView? = null
    var basicPurchaseButtonLayout: FrameLayout? = null
    var purchaseButton: Button? = null
    var sbpPurchaseButtonLayout: FrameLayout? = null
    var sbpPurchaseButtonPrice: TextView? = null
    var sberPayPurchaseButtonLayout: FrameLayout? = null
    var sberPayPurchaseButtonPrice: TextView? = null
    var newCardHint: TextView? = null
    var paymentMethodBlock: LinearLayout? = null
    var paymentMethodsList: RecyclerView? = null
    var paymentMethodsAdapter: PaymentMethodsAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressIndicatorLayout = view.findViewById(R.id.progress_indicator_layout)
        contentLayout = view.findViewById(R.id.content_layout)
        productImage = view.findViewById(R.id.product_image)
        productTitle = view.findViewById(R.id.product_title)
        productSubtitle = view.findViewById(R.id.product_subtitle)
        basicPurchaseButtonLayout = view.findViewById(R.id.basic_purchase_button_layout)
        purchaseButton = view.findViewById(R.id.purchase_button)
        sbpPurchaseButtonLayout = view.findViewById(R.id.sbp_purchase_button)
        sberPayPurchaseButtonLayout = view.findViewById(R.id.sber_pay_purchase_button)
        // The price labels are searched inside their button layouts, so each stays null when its
        // layout is absent.
        sbpPurchaseButtonPrice = sbpPurchaseButtonLayout?.findViewById(R.id.sbp_purchase_button_price)
        sberPayPurchaseButtonPrice = sberPayPurchaseButtonLayout?.findViewById(R.id.sber_pay_purchase_button_price)
        newCardHint = view.findViewById(R.id.subscription_update_new_card_hint)
        paymentMethodBlock = view.findViewById(R.id.payment_method_block)
        val paymentMethods: RecyclerView = view.findViewById(R.id.payment_methods)
        paymentMethodsAdapter = PaymentMethodsAdapter(PaymentMethodsDataFactory(viewModel))
        paymentMethods.adapter = paymentMethodsAdapter
        // Both ends use sdk_pay_spacer_l and the gap between items uses sdk_pay_spacer_xs.
        paymentMethods.addItemDecoration(
            SpacingItemDecoration(
                paddingStart = paymentMethods.resources.getDimensionPixelSize(R.dimen.sdk_pay_spacer_l),
                spacingBetweenItems = paymentMethods.resources.getDimensionPixelSize(R.dimen.sdk_pay_spacer_xs),
                paddingEnd = paymentMethods.resources.getDimensionPixelSize(R.dimen.sdk_pay_spacer_l)
            )
        )
        // With no item animator, rows change without animation when the list is updated.
        paymentMethods.itemAnimator = null
        paymentMethodsList = paymentMethods
        // Listeners are attached only after the views are found, since each goes through a
        // nullable view reference.
        setupButtonListeners()
        // The Disposable is kept so onDestroyView can stop rendering into a view that no longer
        // exists.
        subscription = viewModel.state
            .observe()
            .observeOn(Dispatchers.main)
            .subscribe(onNext = ScreenStateRenderer(this@SubscriptionUpdateFragment))
    }

    override fun onDestroyView() {
        paymentMethodsAdapter = null
        // Disposing here ends rendering for this view, while the other view fields stay assigned.
        subscription?.dispose()
        super.onDestroyView()
    }

    /**
     * The ?. calls skip any view that was not found in the layout.
     */
    fun setupButtonListeners() {
        purchaseButton?.setOnClickListener(onPurchaseClick)
        sbpPurchaseButtonLayout?.setOnClickListener(onSbpPurchaseClick)
        sberPayPurchaseButtonLayout?.setOnClickListener(onSberPayPurchaseClick)
        paymentMethodBlock?.setOnClickListener(onPaymentMethodBlockClick)
    }

}
