package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener

/**
 * A null only list is passed through unchanged to ASDKManager.
 */
suspend fun getProducts(only: List<String>?, listener: ValueGetListener) {
    ASDKManager.getProductsAfterInitSuccess(only, listener)
}
