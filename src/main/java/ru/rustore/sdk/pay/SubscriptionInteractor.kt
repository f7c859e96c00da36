/*
 * Starts the subscription-update purchase flow and returns a Task for its result. After the
 * authorization check, it stores the requested product in the shared purchase storage and the
 * theme in the theme repository, then launches PayActivity. Both values are stored before the
 * activity starts. The returned Task completes with the first result the purchase result router
 * emits, converted by PurchaseResultMapper2.
 */
package ru.rustore.sdk.pay

import android.content.Intent
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.internal.ActivePurchaseType
import ru.rustore.sdk.pay.internal.PayController
import ru.rustore.sdk.pay.internal.PurchaseResultMapper2
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.internal.toTask
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.observable.map
import ru.rustore.sdk.reactive.observable.subscribeOn
import ru.rustore.sdk.reactive.observable.takeFirst

public class SubscriptionInteractor internal constructor(
    private val controller: PayController,
) {

    /**
     * Пользователь оформляет подписку для продукта, подписку которого можно *апгрейдить*.
     *
     * [productId] – идентификатор продукта, который пользователь хочет оформить взамен существующей активной
     * подписки.
     *
     * [sdkTheme] – предпочитаемая тема. По умолчанию [SdkTheme.LIGHT]
     */
    public fun update(
        productId: ProductId,
        sdkTheme: SdkTheme = SdkTheme.LIGHT,
    ): Task<PurchaseId> {
        // The authorization check runs before any state is written or the activity is launched.
        controller.authorizationCheck.value.check()
        // This replaces whatever purchase request the storage held with one for productId.
        controller.productRepositoryHolder.value.repository.storage.purchase =
            ActivePurchaseType.ProductPurchaseRequest(productId)
        controller.themeRepository.value.dataSource.theme.set(sdkTheme)
        val context = controller.contextHolder.context
        val intent = Intent(context, PayActivity::class.java)
        // Android requires this flag when an activity is started from a context that is not an
        // Activity, which the held context may be.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("SDK_THEME_TAG", sdkTheme)
        intent.putExtra("START_DESTINATION_TAG", "START_DESTINATION_SUBSCRIPTION_UPDATE")
        context.startActivity(intent)
        // The stream is subscribed on the io dispatcher, and takeFirst finishes the Task on the
        // first emitted result, so later results are not seen by this call.
        return controller.purchaseResultRouter.value.observe()
            .subscribeOn(Dispatchers.io)
            .takeFirst()
            .map(PurchaseResultMapper2(controller))
            .toTask()
    }
}
