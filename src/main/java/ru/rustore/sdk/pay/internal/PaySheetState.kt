package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AppUserEmail

/**
 * The pay sheet's receipt state.
 */
internal sealed interface PaySheetState {
    object Idle : PaySheetState

    /** The server refused to send the receipt to [email]. */
    data class ReceiptSendErrorState(val email: AppUserEmail) : PaySheetState
}
