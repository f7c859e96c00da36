package ru.rustore.sdk.pay.internal

import androidx.core.view.isVisible
import ru.rustore.sdk.pay.R

class ScreenStateRenderer(
    private val screen: SubscriptionUpdateFragment
) : (PurchaseContent) -> Unit {

    override fun invoke(state: PurchaseContent) {
        when (state) {
            is PurchaseContent.Content -> {
                screen.progressIndicatorLayout?.isVisible = false
                screen.contentLayout?.isVisible = true

                val paymentMethods = state.methods
                val activeMethod = state.activePayMethod

                // The list is submitted before scrolling so the target position exists.
                screen.adapter?.dataHolder?.submit(paymentMethods)

                // If the active method is absent, indexOfFirst gives -1; coercing to 0 scrolls to
                // the top instead of an invalid position.
                val selectedIndex = paymentMethods
                    .indexOfFirst { it.method == activeMethod }
                    .coerceAtLeast(0)
                screen.paymentMethodsList?.scrollToPosition(selectedIndex)

                // A new card switches the button to the "add" text and shows the hint.
                val isNewCardAdded = activeMethod is PaymentMethod.NewCardPaymentMethod

                val buttonText: String = if (isNewCardAdded) {
                    screen.getString(R.string.sdk_pay_add_payment_method_button)
                } else {
                    screen.getString(R.string.sdk_pay_confirm_payment_method_button)
                }

                // All three buttons share the text; the visibility checks below pick which one is
                // shown.
                screen.purchaseButton?.text = buttonText
                screen.sbpPurchaseButtonPrice?.text = buttonText
                screen.sberPayPurchaseButtonPrice?.text = buttonText

                // A method matching none of these checks leaves all three button layouts hidden.
                screen.basicPurchaseButtonLayout?.isVisible = isNewCardAdded
                        || activeMethod is PaymentMethod.SavedCardPaymentMethod
                        || activeMethod is PaymentMethod.PaymentMethodMobile
                // SbpNewPaymentMethod is compared by equality, while SbpPaymentMethod is matched
                // by type.
                screen.sbpPurchaseButtonLayout?.isVisible =
                    activeMethod == PaymentMethod.SbpNewPaymentMethod
                            || activeMethod is PaymentMethod.SbpPaymentMethod
                screen.sberPayPurchaseButtonLayout?.isVisible =
                    activeMethod == PaymentMethod.SberPayPaymentMethod
                screen.newCardHint?.isVisible = isNewCardAdded

                val imageUrl = state.imageUrl
                val title = state.title
                val subtitle = screen.getString(R.string.sdk_pay_subscription_subtitle)

                screen.productImage?.loadRoundedImage(
                    imageUrl,
                    R.drawable.sdk_pay_ic_product_image_placeholder,
                    radius = screen.resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius)
                )
                screen.productTitle?.text = title
                screen.productSubtitle?.text = subtitle
            }

            is PurchaseContent.Empty -> {
                // Only visibility changes here; the previously rendered content stays in the
                // views.
                screen.progressIndicatorLayout?.isVisible = true
                screen.contentLayout?.isVisible = false
            }
        }
    }
}
