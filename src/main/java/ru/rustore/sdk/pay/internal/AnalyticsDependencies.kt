/*
 * Bundles the analytics parameters factory and sender for handing on as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
)
