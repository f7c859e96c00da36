package com.renrinex.android.channel

/**
 * Result of reading the distribution channel written into an APK.
 */
class ChannelResult(var success: Boolean = false, var channel: String? = null)
