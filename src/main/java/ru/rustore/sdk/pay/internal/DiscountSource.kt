/*
 * Wraps a discount repository, exposed as a read-only property.
 */
package ru.rustore.sdk.pay.internal

internal class DiscountSource(val discountRepository: DiscountRepository)
