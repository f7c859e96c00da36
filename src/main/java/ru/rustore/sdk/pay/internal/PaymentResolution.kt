package ru.rustore.sdk.pay.internal

/** How the payment ended, which the sheet closes with: the built [PurchaseOutcome]. */
internal typealias PaymentResolution = PurchaseOutcome
