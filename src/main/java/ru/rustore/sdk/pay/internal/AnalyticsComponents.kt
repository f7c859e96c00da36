/*
 * Groups the analytics parameter factory and sender into one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsComponents(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
