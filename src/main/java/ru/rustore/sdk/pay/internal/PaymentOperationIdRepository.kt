package ru.rustore.sdk.pay.internal

/**
 * The id of the payment operation in progress; PaymentStateCleaner clears it under the storage's lock.
 */
internal class PaymentOperationIdRepository(val storage: Storage = Storage()) {
    class Storage {
        @Volatile
        var operationId: String? = null
    }
}
