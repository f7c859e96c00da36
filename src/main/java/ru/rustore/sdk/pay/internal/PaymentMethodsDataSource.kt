package ru.rustore.sdk.pay.internal

/** The payment-methods answer's source: the HTTP client and the deserializers that read it. */
internal typealias PaymentMethodsDataSource = NetworkClient2
