/*
 * Extends BasePaymentComponent with three lazily built dependencies: the pay client, the trust
 * manager and the context provider. Each is created on first access and then reused. Kotlin's
 * default lazy is synchronized, so concurrent first reads build each one only once.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import javax.net.ssl.X509TrustManager
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.user.profile.UserProfileProvider

internal class PaymentComponent(
    context: Context,
    consoleApplicationId: ConsoleApplicationId,
    signedCertificates: List<String>,
) : BasePaymentComponent(
    context,
    consoleApplicationId,
    signedCertificates,
) {
    /**
     * First access also forces all five interactor holders from the base class.
     */
    val ruStorePayClient: Lazy<RuStorePayClient> = lazy {
        RuStorePayClient(
            purchaseInteractor = purchaseInteractorHolder.value,
            productInteractor = productInteractorHolder.value,
            intentInteractor = intentInteractorHolder.value,
            userInteractor = userInteractorHolder.value,
            subscriptionInteractor = subscriptionInteractorHolder.value,
        )
    }

    /**
     * Builds the trust manager from the base class's certificate list holder.
     */
    override val trustManager: Lazy<X509TrustManager> = lazy {
        createTrustManager(signedCertificatesHolder.value)
    }

    override val contextProviderHolder: Lazy<ContextProvider> = lazy {
        ContextProvider(
            context = context,
            userProfileProvider = UserProfileProvider(context)
        )
    }

    companion object {
        /**
         * Volatile makes an assignment from one thread visible to readers on other threads.
         */
        @Volatile
        var instance: PaymentComponent? = null
    }
}
