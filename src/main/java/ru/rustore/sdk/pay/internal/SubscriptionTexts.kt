/*
 * Picks the purchase button label for a subscription offer, with the offer's price formatted into
 * a string resource.
 */
package ru.rustore.sdk.pay.internal

import android.content.res.Resources
import ru.rustore.sdk.pay.R

internal object SubscriptionTexts {
    /**
     * Both not-required-period variants use the same resource, so they show identical text; for
     * example, either variant with price p shows the not-required-period label containing p.
     */
    fun purchaseButtonText(
        subscription: SubscriptionOffer,
        resources: Resources
    ): String = when (subscription) {
        is SubscriptionOffer.StandardPeriod -> resources.getString(
            R.string.sdk_pay_subs_standard_period_purchase_button,
            subscription.price
        )
        is SubscriptionOffer.NotRequiredPeriodFirst -> resources.getString(
            R.string.sdk_pay_subs_not_required_period_purchase_button,
            subscription.price
        )
        is SubscriptionOffer.NotRequiredPeriodSecond -> resources.getString(
            R.string.sdk_pay_subs_not_required_period_purchase_button,
            subscription.price
        )
    }
}
