/*
 * Writes an SdkOrder into Intent extras and reads it back under fixed keys. Reading needs all five
 * core keys present, so a partial intent gives null and not a half-filled order.
 */
package ru.jalnotro.sdk.utlis

import android.content.Intent

import ru.jalnotro.pay.ipc.entity.SdkOrder

private const val EXTRA_MARKET_APP_ID = "app_id"
private const val EXTRA_MARKET_SDK_ORDER_ID = "sdk_order_id"
private const val EXTRA_MARKET_PRODUCT_TYPE = "product_type"
private const val EXTRA_MARKET_PRODUCT_ID = "product_id"
private const val EXTRA_MARKET_SDK_VERSION_CODE = "sdk_version_code"
private const val EXTRA_OBFUSCATED_ACCOUNT_ID = "obfuscated_account_id"
private const val EXTRA_OBFUSCATED_PROFILE_ID = "obfuscated_profile_id"

private val EXTRA_ORDER_KEYS = listOf(
    EXTRA_MARKET_APP_ID,
    EXTRA_MARKET_SDK_ORDER_ID,
    EXTRA_MARKET_PRODUCT_TYPE,
    EXTRA_MARKET_PRODUCT_ID,
    EXTRA_MARKET_SDK_VERSION_CODE,
)

internal fun Intent.getOrder(): SdkOrder? {
    return if (hasOrderParams()) {
        SdkOrder(
            appId = extras?.getString(EXTRA_MARKET_APP_ID).orEmpty(),
            sdkOrderId = extras?.getString(EXTRA_MARKET_SDK_ORDER_ID).orEmpty(),
            productId = extras?.getString(EXTRA_MARKET_PRODUCT_ID).orEmpty(),
            productType = extras?.getInt(EXTRA_MARKET_PRODUCT_TYPE) ?: 0,
            sdkVersionCode = extras?.getInt(EXTRA_MARKET_SDK_VERSION_CODE) ?: 0,
            obfuscatedAccountId = extras?.getString(EXTRA_OBFUSCATED_ACCOUNT_ID),
            obfuscatedProfileId = extras?.getString(EXTRA_OBFUSCATED_PROFILE_ID)
        )
    } else {
        null
    }
}

/**
 * If extras are null this is false; if any single required key is missing, all() is false as well.
 */
private fun Intent.hasOrderParams(): Boolean =
    extras?.run {
        EXTRA_ORDER_KEYS.all { containsKey(it) }
    } ?: false

internal fun Intent.putOrder(sdkOrder: SdkOrder) {
    putExtra(EXTRA_MARKET_APP_ID, sdkOrder.appId)
    putExtra(EXTRA_MARKET_SDK_ORDER_ID, sdkOrder.sdkOrderId)
    putExtra(EXTRA_MARKET_PRODUCT_TYPE, sdkOrder.productType)
    putExtra(EXTRA_MARKET_PRODUCT_ID, sdkOrder.productId)
    putExtra(EXTRA_MARKET_SDK_VERSION_CODE, sdkOrder.sdkVersionCode)
    putExtra(EXTRA_OBFUSCATED_ACCOUNT_ID, sdkOrder.obfuscatedAccountId)
    putExtra(EXTRA_OBFUSCATED_PROFILE_ID, sdkOrder.obfuscatedProfileId)
}
