/*
 * Turns a product response into a list, caches it in the product holder, then delivers it to the
 * listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager.productionHolder
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.Product

fun ProductsFetchCoroutine(response: GetProductRsp, listener: ValueGetListener<List<Product>>) {
    // A null products map gives an empty list, which is still cached and delivered.
    val productList = response.products?.values?.toList() ?: listOf<Product>()
    productionHolder.cacheProducts(productList)
    listener.onSucceed(productList)
}
