/*
 * A product's shown title; it is Serializable because the PurchaseDetails that hold it are.
 */
package ru.rustore.sdk.pay.internal

import java.io.Serializable

@JvmInline
internal value class ProductTitle(val value: String) : Serializable
