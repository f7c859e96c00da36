package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.SingleEmitter

/**
 * Opens the pay sheet for the cached product purchase and hands the sheet's outcome back to the
 * purchase call.
 */
internal class PaySheetRouter(private val context: Context, private val component: BasePaymentComponent) {

    private var emitter: SingleEmitter<Purchase>? = null

    private var outcomes: Disposable? = null

    /**
     * Opens the sheet; succeeds with the purchase as the sheet last read it, or fails with the
     * cause the sheet closed on.
     */
    fun open(sdkTheme: SdkTheme = SdkTheme.LIGHT): Single<Purchase> = Single.create { emitter ->
        synchronized(this) {
            this.emitter = emitter
        }
        // a screen of the sheet that ends it with an outcome ends the purchase call with its error
        outcomes = component.purchaseResultRouter.value.observe().subscribe(onNext = { outcome ->
            runCatching { PurchaseResultMapper2(component)(outcome) }.exceptionOrNull()?.let { publish(Result.failure(it)) }
        })
        component.productRepositoryHolder.value.repository.storage.purchase = ActivePurchaseType.ProductActive(isUpdatePurchase = false)
        val intent = Intent(context, PayActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(PayActivity.SDK_THEME_TAG, sdkTheme)
        intent.putExtra(PayActivity.START_DESTINATION_TAG, PayActivity.START_DESTINATION_PAY_SHEET)
        context.startActivity(intent)
    }

    /** Ends the sheet's purchase call once; later results are dropped. */
    fun publish(result: Result<Purchase>) {
        val emitter = synchronized(this) { emitter.also { emitter = null } } ?: return
        outcomes?.dispose()
        result.fold(emitter::success, emitter::error)
    }
}
