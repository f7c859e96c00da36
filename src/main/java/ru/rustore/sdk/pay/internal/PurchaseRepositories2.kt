package ru.rustore.sdk.pay.internal

// Holds the repositories and the logger used by the purchase flow.
internal class PurchaseRepositories2(
    val paymentRepository: BindingInteractor,
    val activePurchaseStateRepository: BindingState,
    val purchaseEventRepository: EventHolder,
    val logger: CrashReporter,
)
