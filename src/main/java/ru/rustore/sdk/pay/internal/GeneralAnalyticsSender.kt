/*
 * Pairs an analytics parameters factory with an analytics sender as read-only properties.
 */
package ru.rustore.sdk.pay.internal

internal class GeneralAnalyticsSender(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
