package ru.rustore.sdk.pay.internal.presentation.ui

import android.os.Bundle
import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.Navigator
import ru.rustore.sdk.pay.internal.PaymentComponent
import ru.rustore.sdk.pay.model.SdkTheme

/**
 * Hosts the pay sheet's screens in R.id.pay_container, themed by [SDK_THEME_TAG].
 */
internal class PayActivity : FragmentActivity() {

    lateinit var navigator: Navigator
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getSerializableExtra(SDK_THEME_TAG) as? SdkTheme ?: SdkTheme.LIGHT
        setTheme(if (theme == SdkTheme.DARK) R.style.SdkPayTheme_Dark else R.style.SdkPayTheme_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_pay_activity)
        val component = PaymentComponent.instance ?: return finish()
        navigator = Navigator(this, component.paySheetRouter.value, component.purchaseRepository.value.cachedDataSource)
        onBackPressedDispatcher.addCallback(this) { navigator.back() }
        if (savedInstanceState == null) {
            when (intent.getStringExtra(START_DESTINATION_TAG)) {
                START_DESTINATION_PAY_SHEET -> navigator.showPaySheet()
                else -> finish()
            }
        }
    }

    companion object {
        const val SDK_THEME_TAG = "SDK_THEME_TAG"
        const val START_DESTINATION_TAG = "START_DESTINATION_TAG"
        const val START_DESTINATION_PAY_SHEET = "START_DESTINATION_PAY_SHEET"
    }
}
