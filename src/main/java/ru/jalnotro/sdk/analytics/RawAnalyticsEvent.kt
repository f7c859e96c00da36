/*
 * Base analytics event: optional action, required label, and parameters that default to empty.
 */
package ru.jalnotro.sdk.analytics

internal abstract class RawAnalyticsEvent(
    val eventAction: String?,
    val eventLabel: String,
    val params: Map<String, Any> = emptyMap()
)
