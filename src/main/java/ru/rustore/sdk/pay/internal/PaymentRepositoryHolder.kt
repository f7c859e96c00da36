/*
 * Wraps a payment repository in a single holder object.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentRepositoryHolder(val repository: PaymentRepository)
