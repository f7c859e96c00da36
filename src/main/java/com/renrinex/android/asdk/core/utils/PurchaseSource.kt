package com.renrinex.android.asdk.core.utils

/**
 * Where a verify or confirm comes from: the purchase in progress or a later retry/recovery.
 */
enum class PurchaseSource {
    Normal,
    Retry
}
