/*
 * Plain holder pairing a GeneralAnalyticsParametersFactory with an AnalyticsSender; it adds no
 * behaviour.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsReporter(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
