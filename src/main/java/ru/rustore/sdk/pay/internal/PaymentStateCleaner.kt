/*
 * Resets the stored payment state by clearing the operation id, the discount, the method list and
 * the last used method, and emits null to the flows so observers see the reset.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentStateCleaner(
    private val paymentOperationIdRepository: PaymentOperationIdRepository,
    private val discountRepository: DiscountRepository,
    private val paymentMethodsRepository: PaymentMethodsRepository,
    private val lastUsedPaymentMethodRepository: LastUsedPaymentMethodRepository
) {

    fun clear() {
        val operationIdStorage = paymentOperationIdRepository.storage
        // Only the operation id write is made while holding the storage's monitor; the other
        // resets run without a lock.
        synchronized(operationIdStorage) {
            operationIdStorage.operationId = null
        }
        discountRepository.discount.emit(null)
        paymentMethodsRepository.paymentMethods = emptyList()
        lastUsedPaymentMethodRepository.selectedMethod = null
        lastUsedPaymentMethodRepository.lastUsedPaymentMethodFlow.emit(null)
    }
}
