/*
 * Accepts purchase results and ignores both success and failure.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

internal class ResubmitVerifyListener : PublicPurchaseListener {
    override fun onSucceed(orderId: String) {
    }

    override fun onFailed(error: Throwable) {
    }
}
