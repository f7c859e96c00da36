/*
 * Public entry point that groups the five interactors. Its companion's instance reads the client
 * from the process-wide PaymentComponent and throws RuStorePayClientNotCreated when there is no
 * component or client yet.
 */
package ru.rustore.sdk.pay

import ru.rustore.sdk.pay.internal.PaymentComponent
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The constructor is internal, so only this module creates clients.
 */
public class RuStorePayClient internal constructor(
    public val purchaseInteractor: PurchaseInteractor,
    public val productInteractor: ProductInteractor,
    public val intentInteractor: IntentInteractor,
    public val userInteractor: UserInteractor,
    public val subscriptionInteractor: SubscriptionInteractor,
) {
    /**
     * instance is looked up again on every read with nothing cached, so a read before the
     * component exists throws and a later read can succeed.
     */
    public companion object {
        /**
         * The client of the component that [RuStorePayContentProvider] created.
         */
        @JvmStatic
        public val instance: RuStorePayClient
            get() = PaymentComponent.instance?.ruStorePayClient?.value
                ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                    "To get an instance of the RuStorePayClient, you must first initialize it"
                )
    }
}
