/*
 * Drives the captcha (security check) screen. On construction it takes its collaborators from the
 * PaymentComponent singleton, exposes the themed check URL as initial state and sends a
 * "paySheetCaptcha.loaded" analytics event. When the check fails, reportError sends a failure
 * analytics event, reports the exception to the crash tracer and then publishes a ProcessFailure
 * outcome built from the cached purchase. The component must be initialized before this view model
 * is created.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

internal class CaptchaViewModel(
    securityCheckUrl: Url,
) : ViewModel() {
    private val purchaseResultRouter: PurchaseResultRouter
    val router: NavigatorHolder
    private val paymentRepository: PurchaseRepository
    private val crashReporter: CrashReporter
    private val captchaSession: CaptchaSession
    val analytics: AnalyticsDependencies2
    val webErrorMapper = WebErrorMapper

    /**
     * Screen state, seeded with the security-check URL after the themed builder has applied the
     * theme.
     */
    val state: Subject<SecurityCheckState>

    init {
        // If PaymentComponent.instance is null, construction throws RuStorePayClientNotCreated
        // before any field is assigned.
        val component = PaymentComponent.instance ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
            message = "To get an instance of the RuStorePayClient, you must first initialize it"
        )

        purchaseResultRouter = component.purchaseResultRouter.value
        router = component.navigatorHolder.value
        paymentRepository = component.purchaseRepository.value
        crashReporter = component.crashReporter.value
        // This builder is kept locally because it is needed only to build the initial state.
        val urlBuilder = component.themedUrlBuilder.value
        captchaSession = component.captchaSession.value
        analytics = component.analyticsDependencies.value

        state = MutableStateSubject(
            initialValue = SecurityCheckState(
                securityCheckUrl = urlBuilder.withTheme(inputUrl = securityCheckUrl)
            )
        ).asSubject()

        analytics.analyticsSender.send(
            eventName = "paySheetCaptcha.loaded",
            params = analytics.generalAnalyticsParametersFactory.create()
        )
    }

    fun reportError(exception: RuStorePaymentException) {
        val errorMessage = exception.message
        analytics.analyticsSender.send(
            eventName = "paySheetCaptcha.result",
            params = analytics.generalAnalyticsParametersFactory.create().toMutableMap().apply {
                // "0" marks a failed check
                this["captcha_result"] = "0"
                // A null exception message is sent as an empty string.
                this["error_message"] = errorMessage ?: ""
            }
        )

        crashReporter.tracer.report(exception)

        // Every purchase field is read through a safe call, so a failure with no cached purchase
        // still publishes with null identifiers. Quantity is filled only when the details are
        // ConsumableDetails.
        val purchase = paymentRepository.cachedDataSource.productPurchase
        purchaseResultRouter.publish(
            event = PurchaseOutcome.PurchaseProcessResult.ProcessFailure(
                orderId = purchase?.orderId,
                purchaseId = purchase?.purchaseId,
                productId = purchase?.productId,
                invoiceId = purchase?.invoiceId,
                quantity = (purchase?.details as? ConsumableDetails)?.quantity,
                purchaseType = purchase?.purchaseType,
                productType = purchase?.productType,
                sandbox = purchase?.sandbox,
                cause = exception
            ),
            shouldCache = false
        )
    }
}
