/*
 * Hosts the pay screens. It picks its theme from an intent extra, builds a navigator and publishes
 * it to the payment component, then opens the start screen another extra names. It finishes when
 * the purchase result router reports an outcome, and disposes that subscription when destroyed.
 */
package ru.rustore.sdk.pay.internal.presentation.ui

import android.os.Bundle
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.Navigator
import ru.rustore.sdk.pay.internal.NavigatorHolder
import ru.rustore.sdk.pay.internal.PayFragmentTransactionAction
import ru.rustore.sdk.pay.internal.SubscriptionUpdateFragment
import ru.rustore.sdk.pay.internal.PaymentComponent
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.observeOn
import ru.rustore.sdk.reactive.observable.subscribe

/**
 * Hosts the pay sheet's screens in R.id.pay_container, themed by [SDK_THEME_TAG].
 */
internal class PayActivity : FragmentActivity() {

    lateinit var navigator: Navigator
        private set

    private var outcomes: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate so the views use it. A missing or non-SdkTheme
        // extra means light.
        val theme = intent.getSerializableExtra(SDK_THEME_TAG) as? SdkTheme ?: SdkTheme.LIGHT
        setTheme(if (theme == SdkTheme.DARK) R.style.SdkPayTheme_Dark else R.style.SdkPayTheme_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_pay_activity)
        // Without a payment component the activity finishes at once and navigator stays
        // uninitialised, which onResume checks.
        val component = PaymentComponent.instance ?: return finish()
        navigator = Navigator(this, component.paySheetRouter.value, component.purchaseRepository.value.cachedDataSource)
        component.navigatorHolder = lazyOf(NavigatorHolder(navigator))
        // Back presses are taken by the navigator instead of the default handling.
        onBackPressedDispatcher.addCallback(this) { navigator.back() }
        // a screen that ends the purchase with an outcome closes the sheet
        outcomes = component.purchaseResultRouter.value.observe()
            .observeOn(Dispatchers.main)
            .subscribe(onNext = { finish() })
        // Only a fresh start opens a screen, because after recreation the fragment manager
        // restores the shown fragments. A missing or unknown destination closes the activity.
        if (savedInstanceState == null) {
            when (intent.getStringExtra(START_DESTINATION_TAG)) {
                START_DESTINATION_PAY_SHEET -> navigator.showPaySheet()
                START_DESTINATION_SUBSCRIPTION_UPDATE -> SubscriptionUpdateFragment().let { fragment ->
                    navigator.navigate(fragment, PayFragmentTransactionAction(fragment))
                }
                else -> finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The guard skips onReturn when onCreate returned before navigator was set.
        if (::navigator.isInitialized) navigator.onReturn()
    }

    override fun onDestroy() {
        outcomes?.dispose()
        super.onDestroy()
    }

    companion object {
        const val SDK_THEME_TAG = "SDK_THEME_TAG"
        const val START_DESTINATION_TAG = "START_DESTINATION_TAG"
        const val START_DESTINATION_PAY_SHEET = "START_DESTINATION_PAY_SHEET"
        const val START_DESTINATION_SUBSCRIPTION_UPDATE = "START_DESTINATION_SUBSCRIPTION_UPDATE"
    }
}
