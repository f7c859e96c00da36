/*
 * Holds the analytics parameter factory together with the sender that uses its output.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies2(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
)
