/*
 * Draws a PurchaseContent state onto the subscription update screen. The Empty state shows only
 * the progress indicator. The Content state fills the payment method list, the purchase buttons
 * and the product card. Views are reached through nullable properties, so a view that is null is
 * skipped.
 */
package ru.rustore.sdk.pay.internal

import androidx.core.view.isVisible
import ru.rustore.sdk.pay.R

internal class ScreenStateRenderer(
    private val screen: SubscriptionUpdateFragment
) : (PurchaseContent) -> Unit {

    override fun invoke(state: PurchaseContent) {
        when (state) {
            is PurchaseContent.Content -> {
                screen.progressIndicatorLayout?.isVisible = false
                screen.contentLayout?.isVisible = true

                val paymentMethods = state.methods
                val activeMethod = state.activePayMethod

                screen.paymentMethodsAdapter?.submit(paymentMethods.map { it.paymentMethod })

                // indexOfFirst gives -1 when the active method is not in the list; coercing it to
                // 0 scrolls to the top instead.
                val selectedIndex = paymentMethods
                    .indexOfFirst { it.paymentMethod == activeMethod }
                    .coerceAtLeast(0)
                screen.paymentMethodsList?.scrollToPosition(selectedIndex)

                // Choosing a new card switches the button label to the add-method text and shows
                // the new-card hint.
                val isNewCardAdded = activeMethod is PaymentMethodNewCard

                val buttonText: String = if (isNewCardAdded) {
                    screen.getString(R.string.sdk_pay_add_payment_method_button)
                } else {
                    screen.getString(R.string.sdk_pay_confirm_payment_method_button)
                }

                screen.purchaseButton?.text = buttonText
                screen.sbpPurchaseButtonPrice?.text = buttonText
                screen.sberPayPurchaseButtonPrice?.text = buttonText

                // Each method kind maps to a button layout: new card, card and mobile show the
                // basic one, bank app and SBP show the SBP one, and SberPay shows its own; any
                // other kind shows none.
                screen.basicPurchaseButtonLayout?.isVisible = isNewCardAdded
                        || activeMethod is PaymentMethodCard
                        || activeMethod is PaymentMethodMobile
                screen.sbpPurchaseButtonLayout?.isVisible =
                    activeMethod is PaymentMethodBankApp
                            || activeMethod is SbpPaymentMethod
                screen.sberPayPurchaseButtonLayout?.isVisible =
                    activeMethod == SberPayPaymentMethod
                screen.newCardHint?.isVisible = isNewCardAdded

                val imageUrl = state.productImageUrl
                val title = state.productTitle
                // The subtitle comes from a fixed string resource, not from the state.
                val subtitle = screen.getString(R.string.sdk_pay_subscription_subtitle)

                screen.productImage?.loadRoundedImage(
                    imageUrl,
                    R.drawable.sdk_pay_ic_product_image_placeholder,
                    cornerRadius = screen.resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius)
                )
                screen.productTitle?.text = title
                screen.productSubtitle?.text = subtitle
            }

            is PurchaseContent.Empty -> {
                screen.progressIndicatorLayout?.isVisible = true
                screen.contentLayout?.isVisible = false
            }
        }
    }
}
