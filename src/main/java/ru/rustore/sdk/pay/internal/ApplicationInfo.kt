package ru.rustore.sdk.pay.internal

import java.io.Serializable

/**
 * What an application purchase buys.
 */
internal class ApplicationInfo : Serializable
