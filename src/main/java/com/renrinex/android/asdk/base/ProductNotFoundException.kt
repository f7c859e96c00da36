/*
 * Reports that no product matches the given id.
 */
package com.renrinex.android.asdk.base

class ProductNotFoundException(productId: String) : ASDKException("Product with id '$productId' not found")
