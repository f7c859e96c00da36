/*
 * Lists the pay sheet states. The objects are stateless singletons, while the save-card, payment
 * error and validation error states carry data and compare by value.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface PaySheetState2 {
    object Idle : PaySheetState2
    object Loading : PaySheetState2
    object Cancelled : PaySheetState2
    object Success : PaySheetState2
    object Processing : PaySheetState2
    data class SaveCardState(val enabled: Boolean) : PaySheetState2
    data class PaymentError(val code: String, val description: String) : PaySheetState2
    data class ValidationError(val cause: Throwable) : PaySheetState2
    object Closed : PaySheetState2
    object Dismissed : PaySheetState2
}
