/*
 * Groups an analytics parameters factory and an analytics sender into one object.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsHolder(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
