/*
 * Describes what the payment sheet shows: Empty, Idle, or Content.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AmountLabel

internal sealed interface PaymentSheetState {

    object Empty : PaymentSheetState

    object Idle : PaymentSheetState

    /**
     * Only Content carries data: the method list, the chosen method, the amount label, an optional
     * tariff, and two flags.
     */
    data class Content(
        val paymentMethods: List<PaymentMethodItem>,
        val activeMethod: PaymentMethod,
        val amountLabel: AmountLabel,
        val subscriptionTariff: SubscriptionTariff?,
        val updateSubscription: Boolean,
        val whiteLabelEnabled: Boolean,
    ) : PaymentSheetState

}
