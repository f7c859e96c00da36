/*
 * Analytics contract: one setup call, then raw events are recorded one at a time.
 */
package ru.jalnotro.sdk.analytics

internal interface AnalyticsManager {
    fun initialize()

    fun record(event: RawAnalyticsEvent)
}
