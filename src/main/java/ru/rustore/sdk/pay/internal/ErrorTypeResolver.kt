package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

/** The error's type as analytics names it: the network's code, else the error's class. */
internal fun Throwable.resolve(): String =
    (this as? RuStorePaymentException.RuStorePaymentNetworkException)?.code ?: this::class.java.simpleName
