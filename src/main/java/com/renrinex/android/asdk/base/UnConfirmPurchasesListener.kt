/*
 * Callback that receives the unconfirmed purchases as a list of strings.
 */
package com.renrinex.android.asdk.base

interface UnConfirmPurchasesListener : ASDKPublic {
    fun onFound(unConfirmPurchaseList: List<String>)
}
