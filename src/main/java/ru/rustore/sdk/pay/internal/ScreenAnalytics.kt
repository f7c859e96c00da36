package ru.rustore.sdk.pay.internal

/** The analytics of one screen: its events go to [analyticsSender] under [screenName]. */
internal class ScreenAnalytics(
    val screenName: String,
    val analyticsSender: AnalyticsSender,
)
