package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.Url

/**
 * What an application purchase buys.
 */
internal class ApplicationInfo(val icon: Url, val productTitle: ProductTitle) : Serializable
