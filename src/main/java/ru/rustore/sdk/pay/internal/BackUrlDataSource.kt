package ru.rustore.sdk.pay.internal

/**
 * The parameters BackUrlProvider reads the app's scheme ("scheme") from; null when none were given.
 */
internal class BackUrlDataSource(val params: Map<String, String>?)
