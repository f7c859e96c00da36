package ru.rustore.sdk.pay.internal

/**
 * Bundles the analytics parameters factory and the sender into one object.
 */
internal class AnalyticsParams(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
) {
}
