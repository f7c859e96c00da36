/*
 * Takes the dispatcher's place in non-main processes: every method throws
 * RuntimeException("Stub!"), so listener registration, acknowledgement and client requests there
 * fail at call time instead of returning a result.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges

internal class SdkApiClientDispatcherStub : SdkApiClientDispatcher {

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        throw RuntimeException("Stub!")
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        throw RuntimeException("Stub!")
    }

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        throw RuntimeException("Stub!")
    }

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        throw RuntimeException("Stub!")
    }

    /**
     * The callback is never invoked; the exception reaches the caller directly.
     */
    override fun requestClient(callback: SdkApiClientCallback) {
        throw RuntimeException("Stub!")
    }

    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        throw RuntimeException("Stub!")
    }

}
