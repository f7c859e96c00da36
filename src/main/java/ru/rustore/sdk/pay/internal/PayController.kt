package ru.rustore.sdk.pay.internal

/**
 * The service locator under the name the subscription interactor takes it by.
 */
internal typealias PayController = BasePaymentComponent
