/*
 * Captures one analytics event as a no-argument callback; each invoke posts the stored event name
 * and params under the screen's name.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsEventAction(
    private val screenAnalytics: ScreenAnalytics,
    private val eventName: String,
    private val params: Map<String, String>
) : () -> Unit {
    override fun invoke() {
        screenAnalytics.analyticsSender.postAnalyticsEvent(
            screenAnalytics.screenName,
            eventName,
            params
        )
    }
}
