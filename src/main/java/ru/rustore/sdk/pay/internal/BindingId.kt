/*
 * Wraps a binding identifier string in a serializable inline value type.
 */
package ru.rustore.sdk.pay.internal

import java.io.Serializable

@JvmInline
internal value class BindingId(val value: String) : Serializable
