package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

/**
 * A null only list reaches ASDKManager as an empty list, which asks for all products.
 */
suspend fun getProducts(only: List<String>?, listener: ValueGetListener<List<Product>>) {
    ASDKManager.getProductsAfterInitSuccess(only.orEmpty(), listener)
}
