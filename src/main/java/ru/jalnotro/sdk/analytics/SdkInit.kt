/*
 * Raw analytics event labelled sdk_init; its action is null.
 */
package ru.jalnotro.sdk.analytics

internal class SdkInit : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "sdk_init"
)
