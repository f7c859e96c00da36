package ru.rustore.sdk.pay.internal

/**
 * The service locator under the name the user interactor takes it by.
 */
internal typealias UserController = BasePaymentComponent
