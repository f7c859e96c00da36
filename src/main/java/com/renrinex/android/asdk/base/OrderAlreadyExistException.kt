/*
 * Purchase exception for an order id that already exists.
 */
package com.renrinex.android.asdk.base

class OrderAlreadyExistException(private val orderId: String) : PurchaseException("The order with id '$orderId' already exists")
